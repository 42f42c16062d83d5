/*
 * Shows the user's personal QR code with their name, plus a list of loyalty program memberships,
 * on one tab of the account header. It works through event-bus results. onCreateView binds the
 * views and subscribes to the bus, then asks the data manager to load. Each SessionResp supplies
 * the name and the GUID. The GUID triggers refreshAll, which requests a QR image and the
 * memberships under tag strings. The tagged results come back as events: the bitmap is shown once
 * name, GUID and bitmap are all present, and the memberships are filtered and sorted before being
 * inflated into rows. Selecting the tab raises screen brightness, and leaving it restores the
 * default.
 */
package ee.quavodex.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import app.util.ScreenUtils;
import app.event.BaseResult;

import app.logging.Logger;

import ee.syrenor.base.dto.loyalty.LoyaltyProgramMembership;
import ee.syrenor.base.dto.loyalty.LoyaltyProgramMembershipsResp;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.dto.NamedFragment;
import ee.quavodex.dto.SessionResp;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.disposables.CompositeDisposable;

public final class PersonalCodeFragment extends HeaderScrollFragment
	implements NamedFragment
{
	@NonNull
	public static final PersonalCodeFragment newInstance()
	{
		return companion.create();
	}

	public static final class Companion
	{
		private Companion()
		{
			// NO-OP
		}

		@NonNull
		public final PersonalCodeFragment create()
		{
			return new PersonalCodeFragment();
		}
	}

	@NonNull
	public static final Companion companion = new Companion();
	@SuppressWarnings("NotNullFieldNotInitialized")
	@NonNull
	private ImageView qrImage;
	@SuppressWarnings("NotNullFieldNotInitialized")
	@NonNull
	private NestedScrollView scrollView;
	/**
	 * Holds the membership filtering subscriptions. It is disposed in onDestroy rather than
	 * onDestroyView, so a filter result can still arrive after the views are torn down.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();
	@SuppressWarnings("NotNullFieldNotInitialized")
	@NonNull
	private TextView nameView;
	@SuppressWarnings("NotNullFieldNotInitialized")
	@NonNull
	private View contentView;
	@SuppressWarnings("NotNullFieldNotInitialized")
	@NonNull
	private TextView emptyView;
	@SuppressWarnings("NotNullFieldNotInitialized")
	@NonNull
	private LinearLayout loyaltyContainer;
	@SuppressWarnings("NotNullFieldNotInitialized")
	@NonNull
	private View separatorView;
	@SuppressWarnings("NotNullFieldNotInitialized")
	@NonNull
	private SwipeRefreshLayout swipeRefresh;
	@Nullable
	private String userName;
	@Nullable
	private String guid;
	@Nullable
	private Bitmap qrBitmap;
	@Nullable
	private List<LoyaltyProgramMembership> loyaltyMemberships;
	/**
	 * Survives recreation through onSaveInstanceState and onCreate, and is reapplied to the
	 * spinner in onCreateView. It is only cleared when the membership response arrives; the QR
	 * result does not touch it.
	 */
	private boolean mIsRefreshing;
	@SuppressWarnings("rawtypes")
	private HashMap viewCache;

	/**
	 * Pushes the pull-to-refresh spinner below the overlapping header. For example, a toolbar
	 * height of 56 gives an end offset of 168.
	 */
	private int getRefreshOffset()
	{
		return ScreenUtils.getToolBarHeight(getActivity()) * 3;
	}

	/**
	 * Visibility 0 is VISIBLE and 8 is GONE. An empty list hides both the container and the
	 * separator, while a non-empty list rebuilds one row per membership after clearing the old
	 * rows.
	 */
	private void showLoyaltyPrograms(@NonNull List<LoyaltyProgramMembership> loyaltyMemberships)
	{
		this.loyaltyMemberships = loyaltyMemberships;
		LinearLayout container = this.loyaltyContainer;
		container.setVisibility(0);
		this.separatorView.setVisibility(0);
		container.removeAllViews();
		if(!loyaltyMemberships.isEmpty())
		{
			LayoutInflater inflater = LayoutInflater.from(this.loyaltyContainer.getContext());

			for(LoyaltyProgramMembership membership : loyaltyMemberships)
			{
				this.addLoyaltyProgramView(inflater, this.loyaltyContainer, membership);
			}
		}
		else
		{
			this.loyaltyContainer.setVisibility(8);
			this.separatorView.setVisibility(8);
		}

	}

	private void addLoyaltyProgramView(@NonNull LayoutInflater inflater, @NonNull LinearLayout container, @NonNull LoyaltyProgramMembership membership)
	{
		String text = membership.getLevel().getLoyaltyProgram().getName();
		Context context = container.getContext();
		// Private programs and club programs get different icons.
		Drawable icon = ContextCompat.getDrawable(context, membership.getLevel().getLoyaltyProgram().isPrivate() ? R.drawable.ic_loyalty_private : R.drawable.ic_loyalty_club);
		this.addLoyaltyProgramItem(inflater, container, text, icon);
	}

	private void addLoyaltyProgramItem(@NonNull LayoutInflater inflater, @NonNull LinearLayout container, @NonNull String text, @Nullable Drawable icon)
	{
		View item = inflater.inflate(R.layout.include_personal_id_loyalty_program_item, container, false);
		TextView textView = (TextView) item.findViewById(R.id.text_personal_id_loyalty_program_item);
		textView.setText(text);
		int resId = textView.getResources().getDimensionPixelSize(R.dimen.padding_program_memberships_icon);
		if(icon != null)
		{
			// setCompoundDrawables draws using the drawable's own bounds, so the icon is sized to
			// a square of the dimension resource. A null icon gives a text-only row.
			icon.setBounds(0, 0, resId, resId);
		}

		textView.setCompoundDrawables(icon, (Drawable) null, (Drawable) null, (Drawable) null);
		container.addView(item);
	}

	/**
	 * Does nothing when the GUID is empty or the fragment is detached. Otherwise the bitmap is
	 * delivered later as a BaseResult tagged for this screen, which onPersonalIDQRCodeEvent
	 * handles.
	 */
	private void generateQRCode()
	{
		if(!TextUtils.isEmpty(this.guid))
		{
			FragmentActivity activity = this.getActivity();
			if(activity != null)
			{
				String qrText = this.guid;
				this.getDataManager().getHighlighter().highlight("AccountPersonalCodeFragment.TAG_CREATE_PERSONAL_ID_QR_CODE", qrText, activity, this.qrImage);
			}
		}

	}

	private void fetchLoyaltyMemberships()
	{
		if(this.getActivity() != null)
		{
			this.getDataManager().requestLoyaltyMemberships("AccountPersonalCodeFragment.TAG_GOT_LOYALTY_MEMBERSHIPS");
		}
	}

	/**
	 * Starts both requests at once. The spinner stays on until the membership response clears it,
	 * whatever happens to the QR request.
	 */
	private void refreshAll()
	{
		this.mIsRefreshing = true;
		this.swipeRefresh.setRefreshing(true);
		this.generateQRCode();
		this.fetchLoyaltyMemberships();
	}

	private void onQRCodeCreated(Bitmap bitmap)
	{
		this.qrBitmap = bitmap;
		this.toggleEmptyState(false, (String) null);
		this.updateQRCode();
	}

	/**
	 * All three values come from different events: the name and GUID from session events, the
	 * bitmap from the QR result.
	 */
	private boolean isDataIncomplete()
	{
		return this.userName == null || this.guid == null || this.qrBitmap == null;
	}

	private void handleQRCodeError(Throwable cause)
	{
		this.showQRCodeError(cause);
	}

	private void showQRCodeError(Throwable cause)
	{
		log.error(cause, "handleQRCreateFailed");
		String msg = this.getString(R.string.err_personal_qr_code_creation_failed);
		msg = this.getDataManager().formatError(msg, cause);
		this.toggleEmptyState(true, msg);
	}

	/**
	 * Replaces any membership rows with a single icon-less row holding the formatted error text.
	 * Container visibility is left as it was.
	 */
	private void showLoyaltyError(@Nullable Throwable cause)
	{
		this.loyaltyContainer.removeAllViews();
		LinearLayout container = this.loyaltyContainer;
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		String message = this.getString(R.string.err_apollo_loyalty_membership_lookup_failed);
		message = this.getDataManager().formatThrowable(message, cause);
		this.addLoyaltyProgramItem(inflater, container, message, (Drawable) null);
	}

	/**
	 * Visibility 4 is INVISIBLE, so the content keeps its layout space while the empty text shows.
	 * A null reason keeps whatever text the empty view already had.
	 */
	private void toggleEmptyState(boolean emptyState, @Nullable String emptyReason)
	{
		if(emptyState)
		{
			this.contentView.setVisibility(4);
			this.emptyView.setVisibility(0);
			if(emptyReason != null)
			{
				this.emptyView.setText((CharSequence) emptyReason);
			}
		}
		else
		{
			this.contentView.setVisibility(0);
			this.emptyView.setVisibility(8);
		}

	}

	/**
	 * Called from both the name handler and the bitmap handler, so whichever of them arrives last
	 * fills in the name and image together.
	 */
	private void updateQRCode()
	{
		if(this.qrImage != null && !this.isDataIncomplete())
		{
			log.debug("displayPersonalQRCode");
			this.nameView.setText(this.userName);
			this.qrImage.setImageBitmap(this.qrBitmap);
		}

	}

	/**
	 * Content height minus the header height, floored at 0. For example, a child of 1500 with a
	 * header of 400 gives 1100, and a child of 300 gives 0, so such a page never moves the header.
	 */
	@Override
	public int getScrollRange()
	{
		NestedScrollView nestedScrollView = this.scrollView;

		if(nestedScrollView.getChildCount() > 0)
		{
			View child = this.scrollView.getChildAt(0);
			return Math.max(child.getHeight() - getHeaderHeight(), 0);
		}

		return 0;
	}

	@Override
	public int getScrollOffset()
	{
		return this.scrollView.getScrollY();
	}

	/**
	 * Selection comes from setMenuVisibility in the base class; the brightness follows it.
	 */
	@Override
	protected void onFragmentSelectedChanged(boolean isSelected)
	{
		super.onFragmentSelectedChanged(isSelected);
		// Keep the screen bright while the QR code tab is selected
		if(isSelected)
		{
			FragmentActivity activity = this.getActivity();
			if(activity != null)
			{
				ScreenUtils.setScreenBrightnessToMax(activity);
			}
		}
		else
		{
			FragmentActivity activity = this.getActivity();
			if(activity != null)
			{
				ScreenUtils.setScreenBrightnessToDefault(activity);
			}
		}
	}

	@Override
	protected void setScrollListener(@NonNull NestedScrollView.OnScrollChangeListener onScrollListener)
	{
		this.scrollView.setOnScrollChangeListener(onScrollListener);
	}

	@Override
	public void setScrollOffset(int offset)
	{
		this.scrollView.setScrollY(offset);
	}

	public void clearViewCache()
	{
		HashMap cache = this.viewCache;
		if(cache != null)
		{
			cache.clear();
		}

	}

	@Override
	@NonNull
	public String getName(@NonNull Context context)
	{
		String name = context.getString(R.string.text_apollo_id);
		return name;
	}

	/**
	 * Applies the same brightness rule as selection changes, for callers that report visibility
	 * directly.
	 */
	public final void updateOnVisibility(boolean isVisible)
	{
		log.debug("startUpdateOnVisibilityUpdate - NO-OP");
		if(isVisible)
		{
			FragmentActivity activity = this.getActivity();
			if(activity != null)
			{
				ScreenUtils.setScreenBrightnessToMax(activity);
			}
		}
		else
		{
			FragmentActivity activity = this.getActivity();
			if(activity != null)
			{
				ScreenUtils.setScreenBrightnessToDefault(activity);
			}
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores only the refreshing flag; name, GUID, bitmap and memberships are rebuilt from
		// fresh events.
		if(savedInstanceState != null)
		{
			this.mIsRefreshing = savedInstanceState.getBoolean("AccountPersonalCodeFragment.STATE_IS_REFRESHING");
		}
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.account_personal_id_fragment_layout, container, false);
		this.swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_account_info);
		this.swipeRefresh.setColorSchemeResources(R.color.colorAccent);
		this.scrollView = (NestedScrollView) root.findViewById(R.id.scroll_account_personal_code);
		this.qrImage = (ImageView) root.findViewById(R.id.image_personal_id_code_qr);
		this.nameView = (TextView) root.findViewById(R.id.text_personal_id_name);
		this.contentView = root.findViewById(R.id.layout_personal_id_content);
		this.emptyView = (TextView) root.findViewById(R.id.text_personal_id_empty);
		this.loyaltyContainer = (LinearLayout) root.findViewById(R.id.container_personal_id_loyalty_programs);
		this.separatorView = root.findViewById(R.id.separator_personal_id);
		this.loyaltyContainer.removeAllViews();
		this.toggleEmptyState(false, (String) null);

		int offset = this.getRefreshOffset();
		// false means the spinner does not scale; it travels from 0 down to the header-clearing
		// offset.
		this.swipeRefresh.setProgressViewOffset(false, 0, offset);
		this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public final void onRefresh()
			{
				PersonalCodeFragment.getTracker(PersonalCodeFragment.this).debug("Refreshing");
				PersonalCodeFragment.triggerRefresh(PersonalCodeFragment.this);
			}
		});
		this.swipeRefresh.setRefreshing(this.mIsRefreshing);

		ApolloDataManager dm = ApolloDataManager.getInstanceForFragment(this);
		// Pull-to-refresh is only enabled when the data manager already has a customer at view
		// creation time.
		this.swipeRefresh.setEnabled(dm.hasCustomer());
		ApolloDataManager.subscribeFragment(this);
		// The login's session event came before this page existed; a session check posts it again.
		dm.setLoading(true);

		return root;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Ends any pending membership filtering subscription.
		disposables.dispose();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		ApolloDataManager.unsubscribeFragment(this);
		clearViewCache();
	}

	@Subscribe
	public final void onPersonalIDQRCodeEvent(@NonNull BaseResult event)
	{
		// The bus delivers every BaseResult to this method, so the tag check limits it to this
		// screen's QR request. Results that are neither Success nor Failure are ignored.
		if(event.isFor("AccountPersonalCodeFragment.TAG_CREATE_PERSONAL_ID_QR_CODE"))
		{
			if(event instanceof BaseResult.Success)
			{
				BaseResult.Success success = (BaseResult.Success) event;
				this.onQRCodeCreated(success.getBitmap());
			} else if(event instanceof BaseResult.Failure)
			{
				BaseResult.Failure failure = (BaseResult.Failure) event;
				this.handleQRCodeError(failure.getCause());
			}
		}

	}

	@Subscribe
	public final void onPersonalIDQRCodeEvent(@NonNull LoyaltyProgramMembershipsResp event)
	{
		if(event.isFor("AccountPersonalCodeFragment.TAG_GOT_LOYALTY_MEMBERSHIPS"))
		{
			// The refresh cycle counts as finished here, on success or failure alike.
			this.mIsRefreshing = false;
			this.swipeRefresh.setRefreshing(false);
			if(event instanceof LoyaltyProgramMembershipsResp.Success)
			{
				LoyaltyProgramMembershipsResp.Success success = (LoyaltyProgramMembershipsResp.Success) event;
				this.loadLoyaltyMemberships(success.getLoyaltyMemberships());
			} else if(event instanceof LoyaltyProgramMembershipsResp.Failure)
			{
				LoyaltyProgramMembershipsResp.Failure failure = (LoyaltyProgramMembershipsResp.Failure) event;
				this.showLoyaltyError(failure.getCause());
			}
		}

	}

	/**
	 * filterAndSort runs inside the callable, and the data manager's transformer decides the
	 * threading. The subscription has no error consumer, and the filtered list replaces the shown
	 * rows through applyLoyaltyMemberships.
	 */
	private void loadLoyaltyMemberships(@NonNull final ArrayList<LoyaltyProgramMembership> loyaltyMemberships)
	{
		disposables.add(Single.fromCallable(new Callable<List<? extends LoyaltyProgramMembership>>()
		{
			@Override
			public final List<LoyaltyProgramMembership> call()
			{
				HomeView modelAccess = PersonalCodeFragment.getModelAccess(PersonalCodeFragment.this);
				return modelAccess.getLoyaltyMembershipSelector().filterAndSort(loyaltyMemberships);
			}
		}).compose(getDataManager().<List<? extends LoyaltyProgramMembership>>getRxTransformer()).subscribe(new Consumer<List<? extends LoyaltyProgramMembership>>()
		{
			@Override
			public final void accept(List<? extends LoyaltyProgramMembership> list)
			{
				PersonalCodeFragment fragment = PersonalCodeFragment.this;
				PersonalCodeFragment.applyLoyaltyMemberships(fragment, list);
			}
		}));
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("AccountPersonalCodeFragment.STATE_IS_REFRESHING", this.mIsRefreshing);
	}

	@Subscribe
	public final void onSessionMagentoEvent(@NonNull SessionResp event)
	{
		// Both session handlers take SessionResp, so each posting reaches both of them: this one
		// stores the name, the other stores the GUID. A context check skips events that arrive
		// while the fragment is detached.
		if ( getContext() != null)
		{
			if(event.hasSession())
			{
				Context context = getContext();
				String name = event.getUserName(context);
				this.userName = name;
				log.debug("onSessionMagentoEvent - Name: %s", name);
				this.updateQRCode();
			}
		}

	}

	@Subscribe
	public final void onSessionMarkusEvent(@NonNull SessionResp event)
	{
		if (getContext() != null)
		{
			if(event.hasSession())
			{
				if(!TextUtils.isEmpty(event.getGuid()))
				{
					log.debug("onSessionMarkusEvent - GUID: %s", event.getGuid());
					this.guid = event.getGuid();
					// A non-empty GUID restarts the full QR and membership refresh each time a
					// session event arrives with one.
					this.refreshAll();
				}
				else
				{
					// A session without a GUID shows the QR error text in place of the content.
					this.showQRCodeError((Throwable)(new IOException("No GUID code found.")));
				}
			}
		}

	}


	/**
	 * Static bridges that the anonymous listeners and Rx callbacks use to reach this fragment's
	 * members.
	 */
	public static final Logger getTracker(PersonalCodeFragment fragment)
	{
		return fragment.log;
	}

	public static final HomeView getModelAccess(PersonalCodeFragment fragment)
	{
		return fragment.getDataManager();
	}

	public static final void applyLoyaltyMemberships(PersonalCodeFragment fragment, List loyaltyCodes)
	{
		fragment.showLoyaltyPrograms(loyaltyCodes);
	}

	public static final void triggerRefresh(PersonalCodeFragment fragment)
	{
		fragment.refreshAll();
	}
}
