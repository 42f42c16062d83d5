/*
 * Shows one loyalty voucher as a card with its number, a QR code and validity and value text, and
 * can render that card into an image for sharing. onCreateView inflates a root layout chosen by
 * product code, then setupCard runs sizeViews, which sets screenSize, wideLayout, qrSize and
 * qrHeight, before inflateDetailsLayout adds an inner card chosen by voucher type and reads those
 * fields. The voucher itself arrives only through the event bus: onResume asks for loyalty status
 * unless fresh data is already held, and onLoyaltyStatusUpdate finds the voucher by the id in the
 * arguments and calls updateDetails. updateDetails encodes the QR bitmap on a worker thread and
 * posts it back to the main thread, where the share path also draws the card into a bitmap for
 * ShareHelper. The refreshing flag, kept across recreation, stops a second request while one is in
 * flight.
 */
package app.voucher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.WriterException;
import com.squareup.otto.Subscribe;

import app.logging.Logger;
import app.hooks.DeviceInfo;
import app.model.access.ModelAccessHolder;
import app.resources2.R;
import app.util.CalendarUtils;
import app.util.PriceFormatter;
import app.util.QrCodeEncoder;
import app.util.ScreenUtils;
import app.util.ShareHelper;
import app.util.UiUtils;
import app.util.VoucherFormat;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.loyalty.BaseLoyaltyBonus;
import ee.syrenor.base.dto.loyalty.LoyaltyStatusResp;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;

import java.io.IOException;
import java.util.Locale;

/**
 * Expects the arguments written by newInstance; getVoucherType, getVoucherId and getProductCode
 * read them from getArguments() without a null check.
 */
public class VoucherDetailsFragment extends Fragment {

   /**
    * Passed to requestLoyaltyStatus and matched with isFor in both event handlers, so refreshing
    * is cleared only by replies to this request; with a "_FAILED" suffix it also tags the error
    * dialog.
    */
   private static final String TAG_REQUEST_GET_LOYALTY_STATUS = "ee.quavodex.fragment.VoucherDetailsFragment.TAG_REQUEST_GET_LOYALTY_STATUS";

   /**
    * Null until onLoyaltyStatusUpdate finds a voucher with the argument id;
    * loadLoyaltyDataIfNeeded, generateQrCode and onRequestFailed all branch on it being null.
    */
   private LoyaltyVoucher voucher;
   /**
    * True from the request in loadLoyaltyDataIfNeeded until a tagged success or failure arrives;
    * saved in onSaveInstanceState and restored in onCreate.
    */
   private boolean refreshing;
   private Logger logger = Logger.forClass(this);
   private View rootView;
   /**
    * Width in pixels of the QR bitmap and of the QR views, computed in sizeViews and read by
    * inflateDetailsLayout, layoutBkkCard and generateQrCode.
    */
   private int qrSize;

   /**
    * sizeViews always sets this equal to qrSize, so the encoded bitmap is square.
    */
   private int qrHeight;

   private String shareFailedTag = "ee.quavodex.VoucherDetailsFragment.TAG_SHARE_FAILED";

   /**
    * Width at index 0 and height at index 1 from ScreenUtils; width smaller than height is treated
    * as portrait here and in getLayoutId.
    */
   private int[] screenSize;
   /**
    * Set from isBkkVoucher in sizeViews; updateDetails uses it to choose imageVoucherQRLand over
    * imageQrCode.
    */
   private boolean wideLayout;

   /**
    * Bundle.getInt returns 0 for a missing key, so a fragment built without a type behaves as type
    * 0.
    */
   private int getVoucherType() {
      return getArguments().getInt("ee.quavodex.fragment.ARG_VOUHCER_TYPE");
   }

   /**
    * Takes the code as a parameter so getCardLayoutId can use it; isBkkVoucher applies the same
    * test to the argument product code.
    */
   private boolean isBkkCode(String productCode) {
      return (TextUtils.equals(productCode, "BKK5") ||
            TextUtils.equals(productCode, BaseLoyaltyBonus.PRODUCT_CODE_OTHER));
   }

   /**
    * True whenever the device info does not report a tablet; every section check returns false in
    * that case.
    */
   private boolean isGuest() {
      return !ModelAccessHolder.Singleton.obtain().getDeviceInfo().isTablet();
   }

   private boolean isKkProduct() {
      return TextUtils.equals(getProductCode(), "APOLLOKK") || TextUtils.equals(getProductCode(), "POCOKK");
   }

   private boolean isBkkVoucher() {
      return TextUtils.equals("BKK5", getProductCode()) || TextUtils.equals(getProductCode(), BaseLoyaltyBonus.PRODUCT_CODE_OTHER);
   }

   /**
    * Runs on the worker thread started by updateDetails and only encodes; each view change is
    * posted through the main-thread handler. A missing activity or voucher, a null bitmap or a
    * WriterException leaves the image unchanged, and the share step in applyQrBitmap then never
    * runs.
    */
   private void generateQrCode (ImageView imageVoucherQR, Handler handler, boolean isShare, View view, TextView txtVouherValidUntil) {
      Bitmap bitmap;

      try {
         if ((null != getActivity()) && (null != voucher)) {
            logger.logInfo("display: Creating the code " + voucher.getVoucherNumber() + " as " + qrSize+"x"+qrHeight);

            // The voucher number is the encoded content, at qrSize by qrHeight from the last
            // sizeViews call.
            bitmap = QrCodeEncoder.encodeAsBitmap(imageVoucherQR.getContext(), voucher.getVoucherNumber(), qrSize, qrHeight);

            if (bitmap == null) {
               logger.logWarning("display: Failed to generate the QRCode bitmap!");
               return;
            } else {
               logger.logInfo("display: Creating the bitmap " + bitmap.getWidth() + " x " + bitmap.getHeight());
               handler.post(() -> applyQrBitmap(imageVoucherQR, bitmap, isShare, view, txtVouherValidUntil));
            }
         }
      } catch (WriterException e) {
         logger.logError(e, "display");
      }
   }

   /**
    * Runs on the main thread after encoding; the activity is checked again because the fragment
    * can detach while the worker thread encodes.
    */
   private void applyQrBitmap(ImageView imageVoucherQR, Bitmap bitmap, boolean isShare, View view, TextView txtVouherValidUntil) {
      if (null == getActivity()) {
         logger.logWarning("display: Failed to get imageVoucherQR!= " + imageVoucherQR);
         return;
      }

      logger.logWarning("display: setImageBitmap(bitmap)  " + imageVoucherQR.getParent());
      imageVoucherQR.setImageBitmap(bitmap);

      // Only the share path continues: the card is drawn into a new bitmap and handed to
      // ShareHelper.
      if (isShare) {
         // Index 0 is the width and index 1 the height of the shared image.
         int[] sizeImage = ShareHelper.getShareImageSize(getActivity());
         FrameLayout frameCard = (FrameLayout)view.findViewById(R.id.frameCard);

         // Replaces the text updateDetails set; fillDetailsText adds the initial value line
         // whenever the base type is 0, whatever the product code.
         fillDetailsText(txtVouherValidUntil);

         logger.logInfo("Share bitmap size "+sizeImage[0]+"x"+sizeImage[1]);
         Bitmap biImage = Bitmap.createBitmap(sizeImage[0], sizeImage[1], Bitmap.Config.ARGB_8888);
         Canvas canvasImage = new Canvas(biImage);

         // The share view was inflated without a parent and is never attached to a window, so it
         // has to be measured and laid out at the exact target size here or it would draw with
         // zero size.
         frameCard.measure(
                  View.MeasureSpec.makeMeasureSpec(sizeImage[0],View.MeasureSpec.EXACTLY),
                  View.MeasureSpec.makeMeasureSpec(sizeImage[1],View.MeasureSpec.EXACTLY));
            frameCard.layout(0, 0, sizeImage[0], sizeImage[1]);
            frameCard.requestLayout();
            logger.logInfo("total size:"+frameCard.getWidth()+"x"+frameCard.getHeight());
            frameCard.draw(canvasImage);

         // The temporary file name is derived from the voucher number.
         String fileName = ShareHelper.createTempName(voucher.getVoucherNumber());
         try {
            ShareHelper.shareBitmap(getActivity(), biImage,
                  fileName,
                  getString(R.string.share_voucher_wrapper_title));
         } catch (IOException e) {
            // A failed write or share shows a one-button message dialog under shareFailedTag
            // instead of propagating the IOException.
            DialogUtil.showDialogFragment(this,
                  MessageDialogFragment.newInstance(
                        getString(R.string.error_send_generic_title),
                        ModelAccessHolder.Singleton.obtain().getTextFormatter().formatError(getString(R.string.error_send_file_generic), e),
                        getString(R.string.ok_button)),
                  shareFailedTag);
         }
      }
   }

   /**
    * Stores the three values under the keys that getVoucherType, getVoucherId and getProductCode
    * read back.
    */
   public static VoucherDetailsFragment newInstance(int voucherType, String voucherNumber, String productCode) {
      VoucherDetailsFragment fragment = new VoucherDetailsFragment();
      Bundle args = new Bundle();
      args.putInt("ee.quavodex.fragment.ARG_VOUHCER_TYPE", voucherType);
      args.putString("ee.quavodex.fragment.ARG_VOUHCER_ID", voucherNumber);
      args.putString("ee.quavodex.STATE_VOUCHER_PRODUCTCODE", productCode);
      fragment.setArguments(args);

      return fragment;
   }

   /**
    * take care to set image view layout params correctly.
    * Sizes the view to the drawable's intrinsic size, limited by the given maximums.
    * @param view the view to size
    * @param maxWidth: maximum allowable width of view
    * @param maxHeight: maximum allowable height of view
    * @param iconResID the drawable whose intrinsic size is used
    * @return the resulting height of the view, or -1 if the drawable was not found
    */
   private int fitDrawableToView(ImageView view, int maxWidth, int maxHeight, int iconResID) {
      // Only the drawable's intrinsic size is used; the view's image is not changed here, so
      // callers set it separately.
      Drawable d = ContextCompat.getDrawable(view.getContext(), iconResID);
      if (d == null) {
         return -1;
      }
      int w = d.getIntrinsicWidth();
      int h = d.getIntrinsicHeight();
      if (view.getLayoutParams() == null) {
         // New params are created only when the view has none; otherwise the existing ones are
         // changed in place. Example: a 300x300 drawable with limits 234 and 200 gives 234x200 and
         // returns 200.
         view.setLayoutParams(new ActionMenuView.LayoutParams(
                  Math.min(maxWidth,w),
                  Math.min(maxHeight,h)));
      } else {
         view.getLayoutParams().width = Math.min(maxWidth,w);
         view.getLayoutParams().height = Math.min(maxHeight,h);
      }
      return view.getLayoutParams().height;
   }

   /**
    * Builds up to two lines joined by "\n". voucher is dereferenced without a check; its only
    * caller runs after generateQrCode has confirmed it non-null.
    */
   private void fillDetailsText(TextView txtVoucherDetails) {
      if(txtVoucherDetails != null) {
         StringBuilder s = new StringBuilder();
         if (!TextUtils.isEmpty(voucher.getValidUntil())) {
            String date = CalendarUtils.formatCalendar(
                  ModelAccessHolder.Singleton.obtain().getDateFormats().parseServerDateTime(voucher.getValidUntil()),
                  ModelAccessHolder.Singleton.obtain().getDateFormats().getDateFormat());

            UiUtils.companion.appendWithSeparator(s, getString(R.string.voucher_valid_until, date), "\n");
         }
         // The amount comes from the model's getAmount, not from the voucher, and is formatted
         // with the euro currency string.
         if (voucher.getBaseType() == 0) {
            UiUtils.companion.appendWithSeparator(s,
                  getString(R.string.voucher_initial_value, PriceFormatter.formatPriceWithSuffix(txtVoucherDetails.getContext(),
                        ModelAccessHolder.Singleton.obtain().getAmount(),
                        R.string.euro_currency, 0,
                        PriceFormatter.DEFAULT_ROUNDING_MODE)), "\n");
         }
         // INVISIBLE keeps the text view's space in the layout when neither line applies.
         if (s.length() > 0) {
            txtVoucherDetails.setText(s);
            txtVoucherDetails.setVisibility(View.VISIBLE);
         } else {
            txtVoucherDetails.setVisibility(View.INVISIBLE);
         }
      }
   }

   /**
    * Only APOLLOKK and POCOKK get a logo, picked by orientation; any other product code leaves
    * logoView as it was.
    */
   private void setLogoDrawable(ImageView logoView, boolean isPortrait) {
      int logoResource;

      if (TextUtils.equals(getProductCode(), "APOLLOKK")) {
         logoResource = isPortrait ? R.drawable.background_logo_kk : R.drawable.background_logo_kk_landscape;
      } else if (TextUtils.equals(getProductCode(), "POCOKK")) {
         logoResource = isPortrait ? R.drawable.background_logo_poco : R.drawable.background_logo_poco_landscape;
      } else {
         return;
      }

      Drawable dLogo = getResources().getDrawable(logoResource);
      if (dLogo == null) {
         return;
      }
      logoView.setImageDrawable(dLogo);
   }

   /**
    * Sizes the icon from the "dancing" drawable's intrinsic size within the given limits, then
    * shows the icon for the voucher type. frameContent gets a negative top margin of a fraction of
    * the icon height: with height 200, type 1 uses 0.35 and gives -70, other types use 0.28 and
    * give -56.
    */
   private void layoutStandardCard(ViewGroup cardLayout, ImageView voucherIcon, int maxQrWidth, int maxQrHeight) {
      int iconSize = fitDrawableToView(voucherIcon, maxQrWidth, maxQrHeight, R.drawable.dancing);
      voucherIcon.setImageResource(getIconResId());
      float qrOffset = 1 == getVoucherType() ? 0.35f : 0.28f;
      ((ViewGroup.MarginLayoutParams)((ViewGroup)cardLayout.findViewById(R.id.frameContent)).getLayoutParams()).topMargin = (int) (iconSize * qrOffset * (-1.0f));

      // resolveIndex maps the voucher type to a plurals resource, which is read for quantity 1.
      int nameResource = ModelAccessHolder.Singleton.obtain().resolveIndex(getVoucherType());
      ((TextView)cardLayout.findViewById(R.id.txtVoucherName)).setText(
            VoucherFormat.INSTANCE.formatTwoLines(getResources().getQuantityString(nameResource, 1, String.valueOf(1))));
   }

   /**
    * Shows or hides the five sections by the canShowSection checks. For a BKK voucher the local
    * qrSize is the fitted height of the QR view, not the field; the name text is smaller and lower
    * case when any section is shown, and frameContent moves up by 17% of that height, for example
    * 234 gives -39. Otherwise imageQrCode in view gets the field sizes.
    */
   private void layoutBkkCard(ViewGroup cardLayout,View view, ImageView imageVoucherQR, int maxQrWidth, int maxQrHeight) {
      setSectionVisible(cardLayout, canShowSectionD(), R.id.sectionD, R.id.lblSectionD, R.string.voucher_type_physical);
      setSectionVisible(cardLayout, canShowSectionC(), R.id.sectionC, R.id.lblSectionC, R.string.voucher_type_mobile);
      setSectionVisible(cardLayout, canShowSectionA(), R.id.sectionA, R.id.lblSectionA, R.string.voucher_pos_scan);
      setSectionVisible(cardLayout, canShowSectionE(), R.id.sectionE, R.id.lblSectionE, R.string.voucher_mobile_scan);
      setSectionVisible(cardLayout, canShowSectionB(), R.id.sectionB, R.id.lblSectionB, R.string.voucher_guest_scan);

      TextView txtVoucherName = ((TextView)cardLayout.findViewById(R.id.txtVoucherName));
      if(isBkkVoucher()) {
         int qrSize = fitDrawableToView(imageVoucherQR, maxQrWidth, maxQrHeight, R.drawable.dancing);
         ViewGroup frameContent = (ViewGroup) cardLayout.findViewById(R.id.frameContent);

         if (canShowSectionD() ||
                  canShowSectionC() ||
                  canShowSectionA() ||
                  canShowSectionE() ||
                  canShowSectionB()) {
            txtVoucherName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                  txtVoucherName.getContext().getResources().getDimensionPixelSize(R.dimen.voucher_name_size_smaller));
            txtVoucherName.setText(getString(R.string.guest_voucher).toLowerCase(Locale.getDefault()));
         } else {
            txtVoucherName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                  txtVoucherName.getContext().getResources().getDimensionPixelSize(R.dimen.voucher_name_size_bigger));
            txtVoucherName.setText(getString(R.string.guest_voucher));
         }
         ((ViewGroup.MarginLayoutParams) (frameContent.getLayoutParams())).topMargin = (int) (qrSize * 0.17f * (-1.0f));
      } else {
         ImageView imgBarcode = (ImageView) view.findViewById(R.id.imageQrCode);
         ((ViewGroup.MarginLayoutParams)imgBarcode.getLayoutParams()).width = qrSize;
         ((ViewGroup.MarginLayoutParams )imgBarcode.getLayoutParams()).height = qrHeight;
         logger.logInfo("setVoucherSizes: QR code parent : "+imgBarcode.getParent()+ " w:"+((ViewGroup.MarginLayoutParams) (imgBarcode.getLayoutParams())).width);

      }
   }

   /**
    * Clears frameCardContent first so that calling setupCard again on the same root does not stack
    * a second card.
    */
   private void inflateDetailsLayout(View rootView) {
      int cardLayoutId;

      ViewGroup cardLayout = ((ViewGroup)rootView.findViewById(R.id.frameCardContent));

      // set up details and QR code area
      cardLayout.removeAllViews();

      // getLayoutId reads screenSize, so sizeViews must already have run; 0 means no inner card
      // and nothing else is set up.
      cardLayoutId = getLayoutId();

      if (cardLayoutId == 0) {
         return;
      }

      // With attachToRoot true the call returns cardLayout itself, so contentView searches the
      // same tree as cardLayout.
      View contentView = LayoutInflater.from(getActivity()).inflate(cardLayoutId, cardLayout, true);

      ((TextView)cardLayout.findViewById(R.id.txtVoucherNumber)).setText(getString(R.string.voucher_code, getVoucherId()));

      // BKK layouts use a different id for the QR image view.
      ImageView imageVoucherQR = (ImageView) cardLayout.findViewById(isBkkVoucher() ? R.id.imageVoucherQR_1 : R.id.imageVoucherQR);


      // The icon limits are 78% of the QR size: with qrSize 300 both limits are 234.
      float iconMargin = 0.78f;
      int maxQrWidth = (int) (qrSize * iconMargin);
      int maxQrHeight = (int) (qrHeight * iconMargin);
      // Type 0 gets the BKK card setup, types 1 to 4 the standard one, and any other type keeps
      // only the inflated layout and number text.
      if (getVoucherType() == 0) {
         layoutBkkCard(cardLayout,contentView, imageVoucherQR, maxQrWidth, maxQrHeight);
      } else if (getVoucherType() == 2 || getVoucherType() == 4 || getVoucherType() == 3 || getVoucherType() == 1) {
         layoutStandardCard(cardLayout, imageVoucherQR, maxQrWidth, maxQrHeight);
      }


   }

   /**
    * Applies a product-specific background change to rootView, then sizes and fills the card; used
    * both for the on-screen root and for the share view.
    */
   private void setupCard(View rootView) {

      View viewKKCake;
      if (TextUtils.equals(getProductCode(), "POCOKK")) {
         viewKKCake = rootView.findViewById(R.id.viewKKCake);
         viewKKCake.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.vouchBrown));
      } else if (TextUtils.equals(getProductCode(), "APOLLOKK")) {
         rootView.findViewById(R.id.frameBarcodeBG).setVisibility(View.INVISIBLE);
      } else {
         // A color of 0 is fully transparent.
         rootView.findViewById(R.id.viewCardBackground).setBackgroundColor(0);
      }

      // sizeViews must run before inflateDetailsLayout, which reads screenSize, qrSize and
      // qrHeight.
      sizeViews(rootView);
      inflateDetailsLayout(rootView);
   }

   /**
    * False for guests and KK products; otherwise true only when the device model equals the device
    * country.
    */
   private boolean canShowSectionA() {
      if (isGuest() || isKkProduct())
         return false;

      DeviceInfo deviceInfo = ModelAccessHolder.Singleton.obtain().getDeviceInfo();
      return TextUtils.equals(deviceInfo.getModel(), deviceInfo.getCountry());
   }

   /**
    * False for guests and KK products; otherwise true when the device model equals the country,
    * the device id or the OS version.
    */
   private boolean canShowSectionD() {
      if (isGuest() || isKkProduct())
         return false;

      DeviceInfo deviceInfo = ModelAccessHolder.Singleton.obtain().getDeviceInfo();
      return TextUtils.equals(deviceInfo.getModel(), deviceInfo.getCountry()) ||
            TextUtils.equals(deviceInfo.getModel(), deviceInfo.getDeviceId()) ||
            TextUtils.equals(deviceInfo.getModel(), deviceInfo.getOsVersion());
   }

   /**
    * False for guests and KK products; otherwise true only when the device model equals the device
    * country.
    */
   private boolean canShowSectionB() {
      if (isGuest() || isKkProduct())
         return false;

      DeviceInfo deviceInfo = ModelAccessHolder.Singleton.obtain().getDeviceInfo();
      return TextUtils.equals(deviceInfo.getModel(), deviceInfo.getCountry());
   }

   /**
    * False for guests and KK products; otherwise true when the device model equals the country or
    * the device id.
    */
   private boolean canShowSectionE() {
      if (isGuest() || isKkProduct())
         return false;

      DeviceInfo deviceInfo = ModelAccessHolder.Singleton.obtain().getDeviceInfo();
      return TextUtils.equals(deviceInfo.getModel(), deviceInfo.getCountry()) ||
            TextUtils.equals(deviceInfo.getModel(), deviceInfo.getDeviceId());
   }

   /**
    * False for guests and KK products; otherwise true only when the device model equals the device
    * country.
    */
   private boolean canShowSectionC() {
      if (isGuest() || isKkProduct())
         return false;

      DeviceInfo deviceInfo = ModelAccessHolder.Singleton.obtain().getDeviceInfo();
      return TextUtils.equals(deviceInfo.getModel(), deviceInfo.getCountry());
   }

   /**
    * Requires both ids to exist in cardLayout. The label text is only written when the section is
    * shown.
    */
   private void setSectionVisible(ViewGroup cardLayout, boolean showSection, int sectionResID, int sectionNameResID, int sectionNameStringID) {
      final View section = cardLayout.findViewById(sectionResID);
      if(showSection) {
         section.setVisibility(View.VISIBLE);
         ((TextView)cardLayout.findViewById(sectionNameResID)).setText(
               VoucherFormat.INSTANCE.formatTwoLines(getString(sectionNameStringID)));
      } else {
         // GONE also removes the section's space from the layout.
         section.setVisibility(View.GONE);
      }
   }

   /**
    * Returns early, with no QR code and no text, when the chosen QR view is missing from view. The
    * text is filled right away, while the QR image appears later from the worker thread; with
    * isShare true, sharing happens only after that bitmap is applied.
    */
   private void updateDetails(boolean isShare, View view) {

      TextView txtVouherValidUntil = (TextView)view.findViewById(R.id.txtVouherValidUntil);

      ImageView imageVoucherQR = view.findViewById(wideLayout ? R.id.imageVoucherQRLand : R.id.imageQrCode );
      if(imageVoucherQR == null)
         return;


      logger.logInfo("display: "+voucher);

      // Generate the QR code bitmap on a background thread and apply it on the main thread.
      Handler handler = new Handler(Looper.getMainLooper());
      // One new thread per call; the handler posts the result to the main looper.
      new Thread(() -> generateQrCode(imageVoucherQR, handler, isShare, view, txtVouherValidUntil)).start();

      if(txtVouherValidUntil != null && voucher != null) {
         StringBuilder s = new StringBuilder();
         if (!TextUtils.isEmpty(voucher.getValidUntil())) {
            String date = CalendarUtils.formatCalendar(
                  ModelAccessHolder.Singleton.obtain().getDateFormats().parseServerDateTime(voucher.getValidUntil()),
                  ModelAccessHolder.Singleton.obtain().getDateFormats().getDateFormat());

            UiUtils.companion.appendWithSeparator(s, getString(R.string.voucher_valid_until, date), "\n");
         }
         // The initial value line is left out for POCOKK even when the base type is 0.
         if (voucher.getBaseType() == 0 &&
               !TextUtils.equals(getProductCode(),"POCOKK")) {
            UiUtils.companion.appendWithSeparator(s,
                  getString(R.string.voucher_initial_value, PriceFormatter.formatPriceWithSuffix(txtVouherValidUntil.getContext(),
                        ModelAccessHolder.Singleton.obtain().getAmount(),
                        R.string.euro_currency, 0,
                        PriceFormatter.DEFAULT_ROUNDING_MODE)), "\n");
         }
         // INVISIBLE keeps the text view's space when neither line applies.
         if (s.length() > 0) {
            txtVouherValidUntil.setText(s);
            txtVouherValidUntil.setVisibility(View.VISIBLE);
         } else {
            txtVouherValidUntil.setVisibility(View.INVISIBLE);
         }
      }
   }

   /**
    * Null when the argument is missing; each TextUtils.equals check against a product code then
    * fails, so the default branches apply.
    */
   private String getProductCode() {
      return getArguments().getString("ee.quavodex.STATE_VOUCHER_PRODUCTCODE");
   }

   /**
    * Picks the root layout from the product code alone, since it runs before any view or screen
    * size exists.
    */
   @LayoutRes
   private int getCardLayoutId(String productCode) {
      int layoutId;
      if(isBkkCode(productCode)) {
         layoutId = R.layout.fragment_voucher_details_bkk;
      } else {
         layoutId = R.layout.fragment_voucher_details;
      }
      return layoutId;
   }

   /**
    * Depends on screenSize from sizeViews for the type-0, non-BKK orientation choice; -1 and
    * unknown types give 0, which inflateDetailsLayout treats as no card.
    */
   @LayoutRes
   private int getLayoutId() {
      @LayoutRes int cardLayoutId;

      switch (getVoucherType()) {
      case -1:
         cardLayoutId = 0;
         break;
      case 0:
         if (!isBkkVoucher()) {
            cardLayoutId = screenSize[0] < screenSize[1] ? R.layout.voucher_content_portrait : R.layout.voucher_content_landscape;
         } else {
            cardLayoutId = R.layout.voucher_content_bkk;
         }
         break;
      case 1:
      case 2:
      case 3:
      case 4:
         cardLayoutId = R.layout.apollo_voucher_content;
         break;
      default:
         cardLayoutId = 0;
         break;
      }

      return cardLayoutId;
   }

   /**
    * Types -1, 0 and any unknown type share the default icon.
    */
   @DrawableRes
   private int getIconResId() {
      switch (getVoucherType()) {
      case -1:
      case 0:
         return R.drawable.dancing;
      case 1:
         return R.drawable.apollo_gift_dancing;
      case 2:
         return R.drawable.apollo_app_gift;
      case 3:
         return R.drawable.kk_cake_dancing;
      case 4:
         return R.drawable.dancing_frame;
      default:
         return R.drawable.dancing;
      }
   }

   private String getVoucherId() {
      return getArguments().getString("ee.quavodex.fragment.ARG_VOUHCER_ID");
   }

   /**
    * Sets screenSize, wideLayout, qrSize and qrHeight, which later steps read. imageVoucherQR_Land
    * and imageVoucherQR are found by the same id, one from frameCard and one from view.
    */
   public void sizeViews(View view) {
      FrameLayout frameCard = (FrameLayout)view.findViewById(R.id.frameCard);
      ViewGroup frameContent = (ViewGroup)view.findViewById(R.id.layoutCardDetails);
      ImageView imageVoucherQR;
      imageVoucherQR  = (ImageView) view.findViewById(R.id.imageVoucherQR);
      screenSize = ScreenUtils.getScreenSize(getActivity());

      wideLayout = isBkkVoucher();
      boolean isPortrait = screenSize[0] < screenSize[1];

      int innerPadding = getResources().getDimensionPixelSize(wideLayout ? R.dimen.voucher_card_padding_bkk : R.dimen.voucher_card_padding);
      ImageView imageBarcodeBG = (ImageView)frameCard.findViewById(R.id.imageBarcodeBG);

      ImageView imageVoucherQR_Land = (ImageView)frameCard.findViewById(R.id.imageVoucherQR);
      final ImageView imageVoucherQR_Front = (ImageView)view.findViewById(R.id.imageVoucherQRLand);


      // Available height leaves out the toolbar and an 8 dp margin; the width leaves out 8 dp
      // only.
      int screenHeight = screenSize[1] - ScreenUtils.getToolBarHeight(getActivity()) - ScreenUtils.dpToPixels(view.getContext(), 8);
      int screenWidth  = screenSize[0] - ScreenUtils.dpToPixels(view.getContext(), 8);

      int minHeight = getResources().getDimensionPixelSize(R.dimen.voucher_card_min_height);
      // The minimum card height is applied only when the available height is below it.
      if (screenHeight < minHeight) {
         frameCard.getLayoutParams().height = minHeight;
         logger.logInfo("setVoucherSizes: Enforcing min card height of " + minHeight);
      }


      // The QR code size is 40% of the smallest screen dimension, minus the padding on both sides.
      qrSize = (int)((float)(Math.min(screenSize[0],screenSize[1]) - 2*innerPadding)*0.40f);
      // Example: a 1080x1920 screen with 24 px padding gives (1080 - 48) * 0.40 = 412, which is
      // then capped at the dimension from getViewMetrics.
      int qrMaxtoDeviceID = ModelAccessHolder.Singleton.obtain().getViewMetrics().getDimension(view.getContext());
      if(qrSize  > qrMaxtoDeviceID) {
         logger.logInfo("setVoucherSizes: QR code size is over the limit, decreasing it from "+qrSize+ " to "+qrMaxtoDeviceID);
         qrSize = qrMaxtoDeviceID;
      }

      // make sure the QR code is squared
      qrHeight = qrSize;

      // Four cases, by orientation and wideLayout; only the non-wide cases set a logo and size the
      // barcode background.
      if (isPortrait) {
         if (wideLayout) {
            ((ViewGroup.MarginLayoutParams) (imageVoucherQR_Front.getLayoutParams())).width = qrSize;
            ((ViewGroup.MarginLayoutParams) (imageVoucherQR_Front.getLayoutParams())).height = qrHeight;
            logger.logInfo("setVoucherSizes: QR code parent : " + imageVoucherQR_Front.getParent() + " w:" + ((ViewGroup.MarginLayoutParams) (imageVoucherQR_Front.getLayoutParams())).width);
            // move the layout to fit in
            int pixelFaster = ((int)((float)((ViewGroup.MarginLayoutParams) (imageVoucherQR_Front.getLayoutParams())).width/2.0f));
            ((ViewGroup.MarginLayoutParams)(imageVoucherQR_Front.getLayoutParams())).bottomMargin =  pixelFaster*-1;
            // The QR view hangs half its width below its place by a negative bottom margin, and
            // frameContent gets the same top padding so its content starts below the overlap; with
            // width 412 both are 206.
            frameContent.setPadding(frameContent.getPaddingLeft(), pixelFaster,
                     frameContent.getPaddingRight(), frameContent.getPaddingBottom());

         } else {
            // Example for the portrait card: screenHeight 1700 gives a background of 652, a QR
            // height of 0.37 * 652 = 241 and a width of 1.43 * 241 = 344.
            setLogoDrawable(imageBarcodeBG, isPortrait);
            // Pick sizes based on screen size
            fitDrawableToView(imageVoucherQR_Land,
                  (int) (0.31f * screenWidth), // QR width
                  (int) (0.13f * screenHeight), // QR height
                  R.drawable.background_poco_map);

            imageBarcodeBG.getLayoutParams().height = (int) (screenHeight * 0.384f);
            imageBarcodeBG.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            float factor = 0.37f;
            imageVoucherQR.getLayoutParams().height = (int) (factor * imageBarcodeBG.getLayoutParams().height);
            imageVoucherQR.getLayoutParams().width = (int) (1.43f * imageVoucherQR.getLayoutParams().height);
         }
      } else {
         if (wideLayout) {

            ((ViewGroup.MarginLayoutParams)(imageVoucherQR_Front.getLayoutParams())).width = qrSize;
            ((ViewGroup.MarginLayoutParams)(imageVoucherQR_Front.getLayoutParams())).height = qrHeight;
            logger.logInfo("setVoucherSizes: QR code parent : " + imageVoucherQR_Front.getParent() + " w:" + ((ViewGroup.MarginLayoutParams) (imageVoucherQR_Front.getLayoutParams())).width);
         } else {
            // Example for the landscape card: screenHeight 1000 and padding 24 give a background
            // height of 952, a QR height of 0.22 * 952 = 209 and a width of 1.55 * 209 = 323.
            int maxQRSize = (int) (0.15f * screenWidth);
            fitDrawableToView(imageVoucherQR_Land,
                  maxQRSize,
                  (int) (screenHeight * 0.22f),
                  R.drawable.background_poco_map);

            imageBarcodeBG.getLayoutParams().height = (int) (screenHeight - 2 * innerPadding);
            imageBarcodeBG.getLayoutParams().width = (int) (0.38f * screenWidth) + ScreenUtils.dpToPixels(view.getContext(), 3);

            setLogoDrawable(imageBarcodeBG, isPortrait);

            float factor = 0.22f;
            imageVoucherQR.getLayoutParams().height = (int) (factor * imageBarcodeBG.getLayoutParams().height);
            imageVoucherQR.getLayoutParams().width = (int) (1.55f * imageVoucherQR.getLayoutParams().height);
         }
      }
      logger.logInfo("setVoucherSizes: QR code size: "+qrSize+" "+qrHeight);
      logger.logInfo("setVoucherSizes: Screen size: "+screenSize[0]+" "+screenSize[1]);

   }

   // ------------------------------------------------------------------
   //    R e f r e s h
   // ------------------------------------------------------------------
   public void loadLoyaltyDataIfNeeded(boolean forceRefresh) {
      logger.logInfo("startLoadLoyaltyDataIfNeeded");
      // Skips the call while a request is in flight, and also when the model has loyalty status,
      // no refresh is forced and a voucher is already held; before the first voucher arrives a
      // request is always made.
      if (refreshing) {
         logger.logInfo("startLoadLoyaltyDataIfNeeded - no need, already refreshing ..");
         return;
      }
      if (ModelAccessHolder.Singleton.obtain().hasLoyaltyStatus(true) &&
            !forceRefresh &&
            (null != voucher)) {
         logger.logInfo("startLoadLoyaltyDataIfNeeded - no need, we have up to date in Model ..");
         return;
      }
      logger.logInfo("startLoadLoyaltyDataIfNeeded - loading data, forceUpdate: " + forceRefresh);
      refreshing = true;

      // The reply arrives later as onLoyaltyStatusUpdate or onRequestFailed through the registered
      // bus.
      ModelAccessHolder.Singleton.obtain().requestLoyaltyStatus(TAG_REQUEST_GET_LOYALTY_STATUS, true);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Restores the flag written in onSaveInstanceState, so a request marked in flight before
      // recreation is not repeated.
      if (savedInstanceState != null) {
         refreshing = savedInstanceState.getBoolean("com.apollo.STATE_IS_REFRESHING");
      }

      // Needed for onCreateOptionsMenu to be called and the share item to appear.
      setHasOptionsMenu(true);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.voucher_details, menu);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // The root layout depends only on the product code; setupCard then fills it.
      rootView = inflater.inflate(getCardLayoutId(getProductCode()), container, false);

      setupCard(rootView);

      // The registration here is paired with unregister in onDestroyView, so events only arrive
      // while rootView exists.
      ModelAccessHolder.Singleton.obtain().register(this);

      return rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      ModelAccessHolder.Singleton.obtain().unregister(this);
   }

   /**
    * Handles every loyalty status reply, not only this fragment's; refreshing is cleared only for
    * the tagged one.
    */
   @Subscribe
   @SuppressWarnings("unused")
   public void onLoyaltyStatusUpdate(LoyaltyStatusResp resp) {
      logger.logInfo("onLoyaltyStatusUpdate: "+resp);
      if (resp.isFor(TAG_REQUEST_GET_LOYALTY_STATUS)) {
         refreshing = false;
      }
      // Find the updated data
      voucher = resp.getLoyaltyStatus().findVoucherById(getVoucherId());
      // If no data, could have been used
      if (null == voucher) {
         // Go back to list
         if (getActivity() != null) {
            // A voucher id no longer present in the status finishes the whole activity.
            getActivity().finish();
         }
         return;
      }
      // Just update the details
      updateDetails(false,rootView);
   }

   /**
    * Sharing builds a second card view off screen; setupCard recomputes the size fields from the
    * screen, not from the 1080x1920 share size, so they keep the on-screen values.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.item_action_share) {
         int nLayoutID;

         // inflate a separate share layout, rendered into the shared image
         nLayoutID = isBkkVoucher() ? R.layout.voucher_share_bkk :R.layout.voucher_share;
         View wrapVoucherContent = LayoutInflater.from(getActivity()).inflate(nLayoutID, null);
         // fixed 1080x1920 size for the shared image
         wrapVoucherContent.setLayoutParams(new ActionMenuView.LayoutParams(1080,1920));

         // The share view is laid out by the same steps as the root view before the QR is encoded
         // for it.
         setupCard(wrapVoucherContent);

         updateDetails(true, wrapVoucherContent);
      }

      // The share item is still reported to super, which does not mark it as consumed.
      return super.onOptionsItemSelected(item);
   }

   @Subscribe
   @SuppressWarnings("unused")
   public void onRequestFailed(ErrorResponse resp) {

      // Only failures of this fragment's own request clear refreshing.
      if (resp.isFor(TAG_REQUEST_GET_LOYALTY_STATUS)) {
         refreshing = false;
         logger.logInfo("onRequestFailed: "+resp);

         // The retry and cancel dialog appears only when no voucher is shown yet; an already
         // displayed voucher stays as it is.
         if (null == voucher) {
            DialogUtil.showDialogFragment(this,
                  MessageDialogFragment.newInstance(
                        getString(R.string.error_get_loyalty_status_title),
                        ModelAccessHolder.Singleton.obtain().getErrorMessages().forErrorResponse(getContext(), getString(R.string.error_get_loyalty_status_generic), resp),
                        getString(R.string.retry_button),
                        getString(R.string.cancel_button), null),
                  TAG_REQUEST_GET_LOYALTY_STATUS + "_FAILED");
         }
      }
   }


   @Override
   public void onResume() {
      super.onResume();

      // Refresh data
      loadLoyaltyDataIfNeeded(false);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Read back in onCreate under the same key.
      outState.putBoolean("com.apollo.STATE_IS_REFRESHING", refreshing);
   }

}
