/*
 * Sends runtime-permission answers to its own ResultRegistry first. A request code the registry
 * handles stops there, and only other codes reach the ComponentActivity default.
 * nextLocalRequestCode is a counter that starts at 0, and lifecycleRegistry is the activity's
 * lifecycle cast to its registry type.
 */
package base;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleRegistry;

import java.util.concurrent.atomic.AtomicInteger;

import registry.ResultRegistry;

/**
 * A ComponentActivity that exposes its lifecycle registry and drives its own activity-result
 * registry: permission answers are handed to it.
 */
public abstract class BaseActivity extends ComponentActivity {
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    public final LifecycleRegistry lifecycleRegistry = (LifecycleRegistry) getLifecycle();
    public final ResultRegistry activityResultRegistry = new ResultRegistry(this);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // dispatchResult returns whether the registry handled the code.
        if (!activityResultRegistry.dispatchResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
