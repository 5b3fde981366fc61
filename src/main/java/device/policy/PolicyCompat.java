/*
 * Wraps single platform calls as static helpers: turning on an always-on VPN in lockdown with an
 * allowlist, marking a VPN builder unmetered, and saving styleable attribute data for a
 * RecyclerView.
 */
package device.policy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.VpnService;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

public abstract class PolicyCompat {
   // Enables the always-on VPN in lockdown mode, allowing the given packages to bypass it.
   public static void applyAlwaysOnVpn(DevicePolicyManager devicePolicyManager, ComponentName componentName, String str, Set set) throws PackageManager.NameNotFoundException {
      devicePolicyManager.setAlwaysOnVpnPackage(componentName, str, true, set);
   }

   public static void markVpnUnmetered(VpnService.Builder builder) {
      // Declares the VPN network unmetered.
      builder.setMetered(false);
   }

   public static void saveStyleableAttributes(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i) {
      // The trailing zero is passed as the default style resource.
      recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, 0);
   }
}
