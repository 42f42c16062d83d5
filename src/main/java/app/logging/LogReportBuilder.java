/*
 * Collects the settings for a log report through chained setters, then packs them into an Intent
 * that starts LogReportActivity in a new task. The log type decides which file is reported:
 * choosing the default tag points logFile at the storage directory and file name, and only that
 * type sends a path.
 */
package app.logging;

import android.content.Context;
import android.content.Intent;

import app.logging.ui.LogReportActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LogReportBuilder {
	private File logFile;
	private String logType;
	private Set<String> postTags;
	private boolean confirm;
	private boolean displayResult;
	private boolean compressLogFile;
	
	public LogReportBuilder(){
		this(LogEngine.defaultTag);
	}
	
	public LogReportBuilder(String logType){
		this.logFile = null;
		this.postTags = new HashSet<String>();
		this.confirm = true;
		this.displayResult = true;
		this.compressLogFile = false;
		// Whatever type is passed in, setLogType then resolves it, so the default tag gets its
		// storage file and any other type leaves logFile null.
		this.logType = LogEngine.defaultTag ;
		this.setLogType(logType);
	}
	
	// Only the default log type carries a log file path
	private String getLogFilePath(){
		return (LogEngine.defaultTag.equals(this.logType)) ? this.logFile.getAbsolutePath() : null;
	}
	
	public LogReportBuilder addPostTags(String... postTags){
		// A null or empty argument clears every tag gathered so far, while other calls add to the
		// set, so repeated tags collapse into one.
		if (postTags == null || postTags.length <= 0){
			this.postTags.clear();
		} else{
			this.postTags.addAll(Arrays.asList(postTags));
		}
		return this;
	}
	
	public void launch(Context context){
		Intent intent = new Intent(context, LogReportActivity.class);
		intent.putExtra("com.mobi.scrolls.android.EXTRA_LOG_FILE_PATH", getLogFilePath());
        intent.putExtra("com.mobi.scrolls.android.EXTRA_POST_TAGS", this.postTags.toArray(new String[0]));
        intent.putExtra("com.mobi.scrolls.android.EXTRA_CONFIRM", this.confirm);
        intent.putExtra("com.mobi.scrolls.android.EXTRA_LOGTYPE", this.logType);
        intent.putExtra("com.mobi.scrolls.android.EXTRA_DISPLAY_RESULT", this.displayResult);
        intent.putExtra("com.mobi.scrolls.android.EXTRA_COMPRESS_LOG_FILE", this.compressLogFile);
        // This flag lets launch start the activity from a non-Activity context, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	public LogReportBuilder setCompressLogFile(boolean compress){
		this.compressLogFile = compress ;
		return this;
	}
	
	public LogReportBuilder setConfirm(boolean confirm){
		this.confirm = confirm;
		return this;
	}
	
	public LogReportBuilder setLogFile(File file){
		this.logFile = file;
		return this;
	}
	
	public LogReportBuilder setLogType(String type){
		this.logType = type;
		if (LogEngine.defaultTag.equals(this.logType)){
			// Calling setLogType with the default tag after setLogFile replaces the chosen file,
			// so setLogFile must come last.
			this.logFile = new File(StorageUtils.getDirectory(), StorageUtils.getFileName());
		}
		return this;
	}
	
	public LogReportBuilder setDisplayResult(boolean displayResult){
		this.displayResult = displayResult;
		return this;
	}
}
