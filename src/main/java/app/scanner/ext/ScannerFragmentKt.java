package app.scanner.ext;

import androidx.fragment.app.Fragment;

import app.facade.AppFacade;
import app.facade.AppModel;

public final class ScannerFragmentKt {

    /**
     * The fragment argument is unused; the model always comes from the shared facade holder.
     */
    public static final AppModel getModel(Fragment fragment) {
        return AppFacade.holder.getModel();
    }

}
