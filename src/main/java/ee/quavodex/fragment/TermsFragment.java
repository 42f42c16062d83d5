/*
 * Shows the terms text from a string resource by parsing it as HTML into the TextView found in
 * onCreateView. A tag handler adds a line break, tab and bullet at each opening li tag.
 */
package ee.quavodex.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.quavodex.R;

import org.xml.sax.XMLReader;

/**
 * Terms and Conditions screen.
 */
public class TermsFragment extends BaseFragment {

	private TextView termsView;

    /**
     * Creates new instance of this fragment.
     */
    public static TermsFragment newInstance() {
        TermsFragment f = new TermsFragment();
        return f;
    }

	/**
	 * Populates the view.
	 */
	public void showTerms(final String terms) {
		// Does nothing until onCreateView has found the TextView.
		if (termsView == null) {
			return;
		}
		
		// The spannable buffer lets the text keep the styling spans that the HTML parse produces.
		termsView.setText(Html.fromHtml(terms, null, new TermsTagHandler()), TextView.BufferType.SPANNABLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.club_terms_fragment_layout, container, false);
		
		termsView = (TextView) v.findViewById(R.id.text_terms_conditions);
		
        // show the static terms and conditions text
        String terms = getResources().getString(R.string.apollo_club_terms_conditions);
        showTerms(terms);
		
		return v;
	}
	
	/**
	 * Html.fromHtml passes this handler the tags it does not render itself; every closing tag and
	 * every tag other than li is ignored.
	 */
	private static class TermsTagHandler implements Html.TagHandler {

	    @Override
	    public void handleTag(boolean opening,
	            String tag,
	            Editable output,
	            XMLReader xmlReader) {

	        if ("li".equals(tag) && opening) {
				output.append("\n\t" + "\u2022"); // Unicode bullet point (U+2022)
			}
	    }
	}
}
