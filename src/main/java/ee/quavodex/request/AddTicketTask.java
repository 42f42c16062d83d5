/*
 * Runs on its own thread: saves the show through the store, then posts an AddTicketNotifier to the
 * handler, so the listener hears about the save on the handler's thread and not on this one.
 */
package ee.quavodex.request;

import android.os.Handler;

import ee.syrenor.network.api.markus.dto.Show;

class AddTicketTask implements Runnable {
    
    final Handler handler;
    final Show show;
    final TicketStore.TicketSaveListener listener;
    final TicketStore store;
    
    AddTicketTask(TicketStore store, Show show, Handler handler, TicketStore.TicketSaveListener listener) {
        this.store = store;
        this.show = show;
        this.handler = handler;
        this.listener = listener;
    }
    
    @Override
    public void run() {
        store.saveTicket(show, handler);
        handler.post(new AddTicketNotifier(this));
    }
}
