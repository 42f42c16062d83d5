/*
 * Checks whether a cart's payment went through and, if it did, finds the tickets it produced
 * before reporting a VerifyPaymentResp. start stores the cart id, events and error tag and asks
 * for the cart status; an uncommitted cart is reported at once. For a committed cart, a logged-in
 * customer's tickets are refreshed and the show matching the cart's transaction is picked out. A
 * guest's tickets come from the transaction itself, are saved locally, and then a refresh is
 * requested. Both refreshes answer through the @Subscribe handlers, matched by tags that embed the
 * cart id, and every failure is reported under the caller's error tag.
 */
package ee.quavodex.request;

import android.content.Context;

import com.squareup.otto.Subscribe;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfo;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.Ticket;
import ee.syrenor.network.api.markus.dto.Transaction;
import ee.quavodex.dto.MyTicketsResponse;
import ee.quavodex.dto.VerifyPaymentResp;

import app.logging.Logger;

import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.request.ApiCallback;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class PaymentVerifier {

    private ShoppingCartStatusInfo cartStatus;
    private String cartGuid;
    private String errorTag;
    private ApolloDataManager controller;
    private ArrayList<Event> events;
    private Show show;
    private Logger log = Logger.getLogger(this);

    private final Context appContext;

    public PaymentVerifier(final Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Builds one show from the first ticket's show and hangs every ticket under it. Null or empty
     * input, or a first ticket without a show, gives null. The event lookup can run before the
     * null check because attachEvents ignores a null show.
     */
    private Show buildShowWithTickets(ArrayList<Ticket> tickets) {

        if (tickets == null || tickets.size() < 1) {
            return null;
        }

        Show show = tickets.get(0).getShow();

        attachEvents(show);

        if (show == null) {
            return show;
        }

        log.info("convertToShowWithTickets - show: " + show);

        for (Ticket ticket : tickets) {
            // the ticket is nested under the show, so drop its own show reference
            ticket.setShow(null);
            show.addTicket(ticket);
            log.info("convertToShowWithTickets - ticket: " + ticket);
        }

        return show;
    }

    /**
     * cartStatus must be set, since its remote transaction id selects the tickets. The first show
     * holding a matching ticket is copied with its tickets cleared, and every matching ticket from
     * any show is added to that copy. Example: show A with tickets of transactions 5 and 9 and
     * show B with one of 9, searched for 9, give a copy of A holding two tickets.
     */
    private Show findBoughtShow(ArrayList<Show> shows) {
        log.info("getCurrentlyBoughtShowsWithNewTickets");
        Show show = null;
        
        if (shows == null || shows.size() == 0) {
            return show;
        }

        long remoteTransactionID = cartStatus.getRemoteTransactionID();

        for (Show showWithTickets : shows) {
            ArrayList<Ticket> tickets = showWithTickets.getTickets();
            if (tickets == null) {
                continue;
            }

            for (Ticket ticket : tickets) {
                if (ticket.getTransaction() == null) {
                    continue;
                }

                if (ticket.getTransaction().getID() == remoteTransactionID) {
                    if (show == null) {
                        show = new Show(showWithTickets);
                        show.setTickets(null);
                        log.info("getCurrentlyBoughtShowsWithNewTickets: show " + show);
                    }
                    show.addTicket(ticket);
                    log.info("getCurrentlyBoughtShowsWithNewTickets: ticket: " + ticket);
                }
            }
        }

        return show;
    }

    /**
     * Both tags end with the cart id, so responses meant for another cart's verification fall
     * through the handlers below.
     */
    private String loggedInTag() {
        return "ee.quavodex.TAG_REQUEST_TICKETS_WHILE_LOGGED_IN_AFTER_PAYMENT_" + cartGuid;
    }

    private String loggedOutTag() {
        return "ee.quavodex.TAG_REQUEST_TICKETS_WHILE_LOGGED_OUT_AFTER_PAYMENT_" + cartGuid;
    }

    private void verifyPayment() {
        // The response carries whatever the ticket steps left in show; the uncommitted-cart path
        // reaches here without setting it.
        VerifyPaymentResp event = new VerifyPaymentResp(cartGuid, cartStatus, show, errorTag);
        controller.notifyVerifyPayment(event);
    }

    private void requestCartStatus() {
        controller.getMarkusApi().getShoppingCartStatusInfo(cartGuid).enqueue(new ApiCallback<ShoppingCartStatusInfo>() {

            @Override
            public void onError(RetrofitError error) {
                log.warn("requestShoppingCartStatusInfo - failure");
                controller.showError(new ErrorResponse(errorTag, error));
            }

            @Override
            public void onSuccess(ShoppingCartStatusInfo info, Response<ShoppingCartStatusInfo> rawResponse) {
                log.info("requestShoppingCartStatusInfo success");
                cartStatus = info;
                // Only a committed cart has tickets to fetch; otherwise the status alone is
                // reported.
                if (cartStatus.isCommited()) {
                    if (controller.hasCustomer()) {
                        log.info("requestShoppingCartStatusInfo - user is logged in");
                        requestTicketsLoggedIn();
                    } else {
                        log.info("requestShoppingCartStatusInfo - user is not logged in");
                        requestTransactionTickets();
                    }
                } else {
                    verifyPayment();
                }
            }
        });
    }

    private void requestTransactionTickets() {
        log.info("requestShowWithTicketsFromTransaction");
        controller.getMarkusApi().getTransaction(cartStatus.getRemoteTransactionID(), "Tickets").enqueue(new ApiCallback<Transaction>() {

            @Override
            public void onError(RetrofitError error) {
                log.warn("requestShowWithTicketsFromTransaction - failure");
                controller.showError(new ErrorResponse(errorTag, error));
            }

            @Override
            public void onSuccess(Transaction transaction, Response rawResponse) {
                log.info("requestShowWithTicketsFromTransaction success");
                ArrayList<Ticket> tickets = transaction.getTickets();
                show = buildShowWithTickets(tickets);
                // The built show is saved locally first. Only when the save listener fires is this
                // object registered and a refresh requested under the logged-out tag, whose answer
                // ends this path in onUsersTicketsUpdated.
                TicketStore.getInstance(appContext).addTickets(show, new TicketStore.TicketSaveListener() {
                    @Override
                    public void onTicketSaved(Show show) {
                        log.info("onMyTicketAdded");
                        ApolloDataManager.dataManager(appContext).register(PaymentVerifier.this);
                        ApolloDataManager.dataManager(appContext).requestTicketData(true, loggedOutTag());
                    }
                });
            }
        });
    }

    private void requestTicketsLoggedIn() {
        log.info("requestShowWithTicketsFromUser");
        // Registering before the request puts the @Subscribe handlers in place for the tagged
        // answer; they unregister again once it arrives.
        ApolloDataManager.dataManager(appContext).register(this);
        ApolloDataManager.dataManager(appContext).requestTicketData(true, loggedInTag());
    }

    private void attachEvents(Show show) {
        
        if (show == null || events == null) {
            return;
        }
        
        for (Event event : events) {
            // The first event whose id equals the show's event id is attached; with no match the
            // show is left as it is.
            if (show.getEventID() == event.getID()) {
                show.setEvents(event);
                return;
            }
        }
    }
    
    @Subscribe
    public void onRequestFailed(ErrorResponse resp) {
        
        // A failure on either of this cart's ticket requests ends verification: the object
        // unregisters and the error is reported again under the caller's error tag.
        if (resp.isFor(loggedInTag())) {
            ApolloDataManager.dataManager(appContext).unregister(PaymentVerifier.this);
            controller.showError(new ErrorResponse(errorTag, resp.getError()));
            return;
        }

        if (resp.isFor(loggedOutTag())) {
            ApolloDataManager.dataManager(appContext).unregister(PaymentVerifier.this);
            controller.showError(new ErrorResponse(errorTag, resp.getError()));
            return;
        }
    }
    
    @Subscribe
    public void onUsersTicketsUpdated(final MyTicketsResponse response) {
    
        // Logged-in path: the bought show is searched for in the whole ticket list. Not finding it
        // is reported as an unexpected error instead of a verification.
        if (response.isFor(loggedInTag())) {
            ApolloDataManager.dataManager(appContext).unregister(PaymentVerifier.this);
            show = findBoughtShow(response.getShowsWithTickets());
            if (show == null) {
                RetrofitError error = RetrofitError.unexpectedError(new IOException("Failed to find the tickets we just bought!"));
                controller.showError(new ErrorResponse(errorTag, error));
                return;
            }
        } else if (!response.isFor(loggedOutTag())) {
            return;
        } else {
            ApolloDataManager.dataManager(appContext).unregister(PaymentVerifier.this);
        }
    
        verifyPayment();
    }
    
    /**
     * events is kept so the matching event can be attached to a guest's show; errorTag labels
     * every error and the final response.
     */
    public void start(ApolloDataManager dataManager, String cartGUID, ArrayList<Event> events, String errorTag) {
        this.cartGuid = cartGUID;
        this.controller = dataManager;
        this.events = events;
        this.errorTag = errorTag;
        requestCartStatus();
    }
}
