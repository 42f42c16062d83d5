/*
 * Posted after a save; hands the task's show to its listener when one was given.
 */
package ee.quavodex.request;

class AddTicketNotifier implements Runnable {
    
    final AddTicketTask task;
    
    AddTicketNotifier(AddTicketTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onTicketSaved(task.show);
        }
    }
}
