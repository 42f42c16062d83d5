package app.scanner.ext;

import androidx.fragment.app.Fragment;

import app.model.access.ModelAccessHolder;

public final class ScannerFragmentKt {

    /**
     * The fragment argument is unused; the model always comes from the shared model proxy.
     */
    public static final ModelAccessHolder getScannerModel(Fragment fragment) {
        return ModelAccessHolder.Singleton.obtain();
    }

}
