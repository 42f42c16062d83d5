package ee.quavodex;

/**
 * The app under Robolectric (robolectric.properties): Retrofit answers on Android's main thread
 * when the VM is Dalvik, as on a device, but Robolectric runs on a plain JVM, so Retrofit's
 * Platform is made while the VM says Dalvik, before the app builds its clients.
 */
public class DeviceLikeApplication extends QuavoDexApplication {

    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }
}
