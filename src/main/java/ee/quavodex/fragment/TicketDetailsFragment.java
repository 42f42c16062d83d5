/*
 * Shows one ticket, with its show details and a QR code built from the ticket's barcode, and can
 * share the same ticket as an image. The ticket and show arrive as serializable arguments set by
 * newInstance. populateTicketViews fills the text views on the UI thread and then encodes the QR
 * code on a new background thread. The bitmap is posted back to the main looper, where
 * saveAndShareTicket sets it on the image view and, in share mode, draws the whole card to a
 * bitmap for ShareHelper. On-screen display uses the fragment layout; sharing inflates a separate,
 * unattached layout from the menu action.
 */
package ee.quavodex.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.zxing.WriterException;

import app.logging.Logger;
import app.util.CalendarUtils;
import app.util.PriceFormatter;
import app.util.QrCodeEncoder;
import app.util.ShareHelper;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.Ticket;
import ee.quavodex.R;
import ee.quavodex.util.CinemaDisplayUtils;

import java.io.IOException;

public class TicketDetailsFragment extends BaseFragment {

	private static Logger logger = Logger.getLogger(TicketDetailsFragment.class);

	/* arguments */
	public static final String ARG_TICKET = "ee.quavodex.ARG_TICKET";
	public static final String ARG_SHOW = "ee.quavodex.ARG_SHOW";

	/**
	 * Tag under which the share-failure dialog is shown through DialogUtil.
	 */
	private String shareFailedTag = "ee.quavodex.MyTicketsDetailFragment.TAG_SHARE_FAILED";

	/**
	 * Generate the QRCode in a processing thread and then use it in the UI.
	 */
	private void generateQrCode(final Ticket tkt, final View rootView, final int[] qrCodeSize, final Handler handler,
			final ImageView ticketQrImageView, final boolean isShare, final Show theShow) {
		// This runs on the background thread. A detached fragment or a null barcode skips encoding
		// and leaves the image view empty. A WriterException is only logged.
		try {
			if ((getActivity() != null) && (tkt.getBarcodeWithoutCheckssum() != null)) {
				final Bitmap qrBitmap = QrCodeEncoder.encodeAsBitmap(rootView.getContext(), tkt.getBarcodeWithoutCheckssum(),
						qrCodeSize[0], qrCodeSize[1]);

				if (qrBitmap != null) {
					// Views may only be touched on the thread that created them, so the bitmap is
					// handed to the handler bound to the main looper.
					handler.post(new Runnable() {
						public void run() {
							// Use the QRCode in the UI thread.
							saveAndShareTicket(ticketQrImageView, qrBitmap, isShare, rootView, theShow, tkt);
						}
					});
				} else {
					logger.error("setUpTicket: Failed to generate the QRCode bitmap!");
				}
			}
		} catch (WriterException e) {
			logger.exception(e, "setUpTicket");
		}
	}

	/**
	 * Both objects are stored as Serializable arguments, and getTicket and getShow read them back
	 * from there, so the fragment can be rebuilt from its arguments alone.
	 */
	public static TicketDetailsFragment newInstance(Ticket tkt, Show show) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_TICKET, tkt);
		args.putSerializable(ARG_SHOW, show);
		TicketDetailsFragment tktDetails = new TicketDetailsFragment();
		tktDetails.setArguments(args);
		return tktDetails;
	}

	/**
	 * qrCodeSize holds the width at index 0 and the height at index 1. It sets the image view's
	 * size and the size of the encoded bitmap. Date and time both come from the show start, parsed
	 * with the server format, then formatted once with the date format and once with the time
	 * format.
	 */
	private void populateTicketViews(final View rootView, final Ticket tkt, Show theShow, final int[] qrCodeSize, boolean isShare) {
		logger.debug("setupTicket - using QR code size w:" + qrCodeSize[0] + " h:" + qrCodeSize[1]);

		final ImageView ticketQrImageView = (ImageView) rootView.findViewById(R.id.image_ticket_qr);
		final TextView dateTextView = (TextView) rootView.findViewById(R.id.text_ticket_date);
		final TextView timeTextView = (TextView) rootView.findViewById(R.id.text_ticket_time);
		final TextView cinemaTextView = (TextView) rootView.findViewById(R.id.text_ticket_cinema);
		final TextView hallTextView = (TextView) rootView.findViewById(R.id.text_ticket_hall);
		final TextView rowTextView = (TextView) rootView.findViewById(R.id.text_ticket_row);
		final TextView seatTextView = (TextView) rootView.findViewById(R.id.text_ticket_seat);
		final TextView titleTextView = (TextView) rootView.findViewById(R.id.text_ticket_film_title);
		final TextView titleOriginalTextView = (TextView) rootView.findViewById(R.id.text_ticket_film_title_original);
		final TextView ratingTextView = (TextView) rootView.findViewById(R.id.text_ticket_parental_rating);
		final TextView typeTextView = (TextView) rootView.findViewById(R.id.text_ticket_type);
		final TextView priceTextView = (TextView) rootView.findViewById(R.id.text_ticket_price);

		// The image view takes the code's size before any bitmap exists, so the card is laid out
		// at its final size while encoding runs.
		ticketQrImageView.getLayoutParams().width = qrCodeSize[0];
		ticketQrImageView.getLayoutParams().height = qrCodeSize[1];

		dateTextView.setText(CalendarUtils.formatCalendar(getDataManager().getDateFormats().parseServerDateTime(theShow.getDttmShowStart()),
				getDataManager().getDateFormats().getDateFormat()));
		timeTextView.setText(CalendarUtils.formatCalendar(getDataManager().getDateFormats().parseServerDateTime(theShow.getDttmShowStart()),
				getDataManager().getDateFormats().getTimeFormat()));
		cinemaTextView.setText(theShow.getLocation().getTheatre().getName());
		rowTextView.setText(getString(R.string.text_row_x, tkt.getSeat().getRowLabel()));
		seatTextView.setText(getString(R.string.text_seat_x, tkt.getSeat().getSeatLabel()));
		CinemaDisplayUtils.setEventTitles(getActivity(), titleTextView, titleOriginalTextView, theShow.getEvent(), 4);
		hallTextView.setText(theShow.getHallName());
		CinemaDisplayUtils.setTextOrHide(ratingTextView, CinemaDisplayUtils.buildRatingText(theShow.getEvent()).toString());
		typeTextView.setText(tkt.getTicketCategory().getName());
		priceTextView.setText(getString(R.string.text_price_x, PriceFormatter.formatPrice(getActivity(),
				tkt.getGrossPrice())));

		final Handler handler = new Handler(Looper.getMainLooper());

		// The thread is not tied to the fragment's lifecycle, so generateQrCode and
		// saveAndShareTicket both check getActivity before using it.
		new java.lang.Thread(new Runnable() {
			public void run() {
				// Generate the QR Code
				generateQrCode(tkt, rootView, qrCodeSize, handler, ticketQrImageView, isShare, theShow);
			}
		}).start();
	}

	/**
	 * This runs on the main thread. It displays the code and, only when isShare is true, renders
	 * rootView into an image and passes it to ShareHelper.
	 */
	private void saveAndShareTicket(final ImageView ticketQrImageView, final Bitmap qrBitmap, final boolean isShare,
			final View rootView, Show theShow, Ticket tkt) {
		if ((getActivity() != null) && (ticketQrImageView != null)) {
			// Display the QRCode on the screen.
			ticketQrImageView.setImageBitmap(qrBitmap);

			// Create the bitmap for sharing, if necessary.
			if (isShare) {
				int[] shareQrCodeSize = ShareHelper.getShareImageSize(getActivity());
				// The share layout was inflated without a parent and never attached, so it is
				// measured and laid out by hand at the exact share size before being drawn.
				// Without this it would have no size and draw nothing. An ARGB_8888 bitmap takes
				// four bytes per pixel; a 1000 by 1500 image, for example, needs about 6 MB.
				rootView.measure(View.MeasureSpec.makeMeasureSpec(shareQrCodeSize[0], View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(shareQrCodeSize[1], View.MeasureSpec.EXACTLY));

				Bitmap bitmap = Bitmap.createBitmap(shareQrCodeSize[0], shareQrCodeSize[1], Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				rootView.layout(0, 0, shareQrCodeSize[0], shareQrCodeSize[1]);
				rootView.requestLayout();
				rootView.draw(canvas);

				// Now save the ticket image to be shared.
				String name = "tmp";
				// With a show present the file name is "tmp_" plus its event ID, so event ID 42
				// gives "tmp_42".
				if (theShow != null) {
					// Name the ticket with the EventID
					name = "tmp_" + theShow.getEventID();
				} else if (tkt != null) {
					name = "tmp_" + theShow.getEventID();
				}
				try {
					ShareHelper.shareBitmap(getActivity(), bitmap, name, getString(R.string.text_share_image));
				} catch (IOException e) {
					// On an IOException from ShareHelper, a message dialog shows the error text
					// built by getModel.
					DialogUtil.showDialogFragment(TicketDetailsFragment.this, MessageDialogFragment.newInstance(
							getString(R.string.title_share_failed), getModel().getErrorMessage(getString(R.string.err_failed_to_share), e),
							getString(R.string.btn_ok)), shareFailedTag);
				}
			}
		}
	}

	/**
	 * Sharing builds a separate copy of the ticket card, so the on-screen views are not resized or
	 * redrawn. Both calls fill the card through the same populateTicketViews path as the display,
	 * but with isShare set to true.
	 */
	private void shareTicket() {
		if (getActivity() == null) {
			return;
		}

		// Inflate the share layout and find the ticket view
		View shareLayout = LayoutInflater.from(getActivity()).inflate(R.layout.share_ticket_details_layout, null);
		CardView shareTicketPrintView = (CardView) shareLayout.findViewById(R.id.card_ticket_print);

		// Get the code dimensions for the share size
		int[] qrCodeSize = getDataManager().getViewMetrics().findPositions(getActivity(), shareTicketPrintView, 1);

		populateTicketViews(shareTicketPrintView, getTicket(), getShow(), qrCodeSize, true);
	}

	/**
	 * Get the show for this ticket.
	 */
	public Show getShow() {
		// Reads back the argument stored by newInstance. If the arguments were never set, this
		// fails with a NullPointerException.
		return (Show) getArguments().getSerializable(TicketDetailsFragment.ARG_SHOW);
	}

	/**
	 * Get the ticket for this fragment.
	 */
	public Ticket getTicket() {
		return (Ticket) getArguments().getSerializable(TicketDetailsFragment.ARG_TICKET);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the share item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// inflate the share menu
		inflater.inflate(R.menu.my_ticket_details_share_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		View view = inflator.inflate(R.layout.my_ticket_details_fragment_layout, container, false);

		CardView shareTicketPrintView = (CardView) view.findViewById(R.id.card_ticket_print);

		// Get the code dimensions for the display size
		int[] qrCodeSize = getDataManager().getViewMetrics().findPositions(getActivity(), shareTicketPrintView, 0);

		// Create the ticket views and QRCode
		populateTicketViews(view, getTicket(), getShow(), qrCodeSize, false);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is returned in every case, so the share item is not reported as
		// consumed here.
		if (item.getItemId() == R.id.menu_share) {
			shareTicket();
		}
		return super.onOptionsItemSelected(item);
	}
}
