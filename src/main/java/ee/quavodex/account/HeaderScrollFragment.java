/*
 * Lets each scrollable tab page move a shared account header as its content scrolls. The header
 * belongs to the AccountFragment obtained from MainActivity; outside that activity every header
 * call is skipped and the header height counts as 0. On attach, each page registers with the
 * header at its tab index (0, 1 or 2, picked by subclass) and unregisters on detach. Once the
 * activity exists, the subclass wires this class in as its scroll view's listener.
 * setMenuVisibility records which page is selected, and only that page drives the header.
 */
package ee.quavodex.account;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import ee.quavodex.activity.MainActivity;
import ee.quavodex.fragment.BaseFragment;

import java.security.InvalidParameterException;

public abstract class HeaderScrollFragment extends BaseFragment implements NestedScrollView.OnScrollChangeListener
{
	/**
	 * Mirrors the last value passed to setMenuVisibility, so hidden tabs that still get scroll
	 * callbacks leave the header alone.
	 */
	protected boolean selected;

    protected boolean isSelected() {
        return selected;
    }

    @Nullable
    protected AccountFragment getHeaderController()
    {
        if (!(getActivity() instanceof MainActivity)) {
            return null;
        }
        return ((MainActivity) getActivity()).getAccountFragment();
    }

    /**
     * Subclasses subtract this from their content height to get their scroll range. It is 0 when
     * no header controller is reachable.
     */
    public int getHeaderHeight() {
        AccountFragment headerController = getHeaderController();
        if (headerController != null) {
            return headerController.getScrollableHeight();
        }
        return 0;
    }

    public abstract int getScrollRange();

    public abstract int getScrollOffset();

    public abstract void setScrollOffset(int offset);

    protected abstract void setScrollListener(@NonNull NestedScrollView.OnScrollChangeListener onScrollListener);

    protected void onFragmentSelectedChanged(boolean isSelected)
    {
        log.verbose("onSelectedFragmentChanged - isSelected: " + isSelected);
    }

    @Override
    public void onScrollChange(@NonNull NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // The header controller is looked up again on each call, so it must stay reachable from
        // the activity while scrolling.
        if(getHeaderController() != null && isSelected())
        {
            float maxScroll = getScrollRange();
            float headerMaxScroll = Math.abs(getHeaderController().getHeaderOffset());
            // The header only moves when this page can scroll at least as far as the header's full
            // offset. For example, a range of 200 against an offset of -300 (abs 300) only logs
            // and leaves the header unchanged.
            if(maxScroll >= headerMaxScroll)
            {
                float translatedY;
                // Scrolling back up is ignored until the content reaches the header's scroll position
                if(!(scrollY > oldScrollY ? true : false) && scrollY > getHeaderController().getHeaderScrollY())
                {
                    String LOG_TAG = "onScrollChanged: ignoring ..";
                    log.verbose( LOG_TAG);
                }
                else
                {
                    translatedY = getHeaderController().clampHeaderScroll(scrollY);
                    log.verbose("onScrollChanged: scrolling " + scrollY + '(' + oldScrollY + "), translating to " + translatedY);
                    getHeaderController().applyHeaderScroll(translatedY);
                }
            }
            else
            {
                log.verbose("onScrollChange - max scroll " + maxScroll + " is smaller than header max scroll " + headerMaxScroll);
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so subclasses can rely on their scroll view being bound when
        // they attach the listener.
        setScrollListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        if(getHeaderController() != null)
        {
            // Tab position of this fragment in the header controller
            int option;
            if (this instanceof PersonalCodeFragment) {
                option = 0;
            } else if (this instanceof LoyaltyFragment) {
                option = 1;
            } else {
                // Subclasses other than the three listed throw here, but only when a header
                // controller is reachable.
                if (!(this instanceof AccountAddressFragment)) {
                    throw new InvalidParameterException("You need to update the code at the onAttach method in the "
                            + HeaderScrollFragment.class.getSimpleName() + " class");
                }
                option = 2;
            }

            getHeaderController().registerTabFragment(this, option);
        }

    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Detaching removes this page from the header's tab registry, so a detached page is no
        // longer registered with the header controller.
        if(getHeaderController() != null)
        {
            getHeaderController().unregisterTabFragment(this);
        }

    }

    @Override
    public void setMenuVisibility(boolean isMenuVisible)
    {
        super.setMenuVisibility(isMenuVisible);
        // Selection follows menu visibility, which the pager toggles for the current tab.
        // Subclasses react through onFragmentSelectedChanged.
        this.selected = isMenuVisible;
        onFragmentSelectedChanged(isMenuVisible);
    }
}
