package br.com.mibevel;

import br.com.mibevel.service.MibevelApplication;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app's application for tests: Robolectric creates one per test in the same class loader, but
 * Picasso takes its singleton once per process, so the previous test's one is dropped first.
 */
public class TestMibevelApplication extends MibevelApplication {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
