package ee.syrenor.codescanner.camera;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;

/**
 * State of one scanning session, shared by the scanner screen, the camera and the barcode
 * analyzer: the workflow state, the barcode found, the last error and whether the camera runs.
 */
public class ScanWorkflowViewModel extends ViewModel {

  public enum WorkflowState {
    NOT_STARTED,
    DETECTING,
    DETECTED,
    CONFIRMING,
    SEARCHING,
    SEARCHED
  }

  private final MutableLiveData<WorkflowState> workflowState = new MutableLiveData<>();
  private final MutableLiveData<FirebaseVisionBarcode> detectedBarcode = new MutableLiveData<>();
  private final MutableLiveData<Throwable> detectionError = new MutableLiveData<>();
  private boolean cameraLive;

  public LiveData<WorkflowState> getWorkflowState() {
    return workflowState;
  }

  /**
   * Posted, so it may be called from any thread; observers drop repeats themselves.
   */
  public void setWorkflowState(WorkflowState state) {
    workflowState.postValue(state);
  }

  public void setState(WorkflowState state) {
    setWorkflowState(state);
  }

  /**
   * True while the scan looks for, or has just found, a barcode; results arriving at other times
   * are dropped by the analyzer.
   */
  public boolean isActive() {
    WorkflowState state = workflowState.getValue();
    return state == WorkflowState.DETECTING || state == WorkflowState.DETECTED
        || state == WorkflowState.CONFIRMING;
  }

  public MutableLiveData<FirebaseVisionBarcode> getBarcodeLiveData() {
    return detectedBarcode;
  }

  public MutableLiveData<FirebaseVisionBarcode> getDetectedBarcode() {
    return detectedBarcode;
  }

  public MutableLiveData<Throwable> getErrorLiveData() {
    return detectionError;
  }

  public MutableLiveData<Throwable> getError() {
    return detectionError;
  }

  public LiveData<Throwable> getDetectionError() {
    return detectionError;
  }

  public boolean isCameraLive() {
    return cameraLive;
  }

  public void markCameraLive() {
    cameraLive = true;
  }

  public void markCameraFrozen() {
    cameraLive = false;
  }

  /**
   * Forgets the barcode and error found so far; called on the main thread.
   */
  public void clearDetection() {
    detectedBarcode.setValue(null);
    detectionError.setValue(null);
  }
}
