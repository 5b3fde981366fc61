/*
 * Runs device-owner policy for the device: it applies user restrictions, hides browser apps and
 * sends http and https links to the app's own browser activity, lists launchable apps including
 * ones it hid, hides or suspends packages, and undoes these policies before giving up device
 * ownership. Every call uses the DevicePolicyManager, admin component and PackageManager captured
 * at construction. The methods that change policy first call requireDeviceOwner, which throws
 * IllegalStateException when the app is not device owner, while resetPolicy just returns in that
 * case. The package-set queries only read PackageManager and change no policy.
 */
package device.policy;

import sorting.SortComparator;

import app.worker.core.RestrictionsSource;

import ai.raltanor.admin.RaltanorDeviceAdminReceiver;
import ai.raltanor.ui.BrowserActivity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import errors.ErrorLogger;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import model.Failure;

/**
 * Holds only final references set once in the constructor, so each method reads the current system
 * state afresh rather than caching package lists.
 */
public final class DevicePolicyController {
   public final Context context;
   public final DevicePolicyManager devicePolicyManager;
   public final ComponentName adminComponent;
   public final PackageManager packageManager;

   public DevicePolicyController(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      this.devicePolicyManager = context.getSystemService(DevicePolicyManager.class);
      RaltanorDeviceAdminReceiver.Companion.getClass();
      this.adminComponent = new ComponentName(context, RaltanorDeviceAdminReceiver.class);
      this.packageManager = context.getPackageManager();
   }

   /**
    * Applies the full lock-down in a fixed order: user restrictions, uninstall block on this app,
    * hiding of browsers, link routing, then the API 29+ owner policy.
    */
   public final void applyRestrictions() {
      this.requireDeviceOwner();
      Iterator restrictions = RestrictionsSource.userRestrictions().iterator();

      while (restrictions.hasNext()) {
         String restriction = (String) restrictions.next();
         this.devicePolicyManager.addUserRestriction(this.adminComponent, restriction);
      }

      Context context = this.context;
      // Blocks uninstalling this app's own package, which resetPolicy later unblocks.
      this.devicePolicyManager.setUninstallBlocked(this.adminComponent, context.getPackageName(), true);
      this.requireDeviceOwner();
      Iterator browsers = this.getBrowserPackages().iterator();

      while (browsers.hasNext()) {
         String browser = (String) browsers.next();
         // setAppHidden skips this app's own package, and its boolean result is ignored here, so a
         // browser that fails to hide goes unreported.
         this.setAppHidden(browser, true);
      }

      // Route all web links to the in-app browser.
      IntentFilter filter = new IntentFilter("android.intent.action.VIEW");
      filter.addCategory("android.intent.category.DEFAULT");
      filter.addCategory("android.intent.category.BROWSABLE");
      filter.addDataScheme("http");
      filter.addDataScheme("https");
      // The persistent preferred activity makes BrowserActivity the default handler for matching
      // VIEW intents; resetPolicy removes it by clearing this app's persistent preferred
      // activities.
      this.devicePolicyManager.addPersistentPreferredActivity(this.adminComponent, filter, new ComponentName(context, BrowserActivity.class));
      // Failures here are only logged, so the restrictions, hiding and link routing applied above
      // stay in effect even if this last step throws.
      if (Build.VERSION.SDK_INT >= 29) {
         try {
            PolicyApi29.applyOwnerPolicy(this.devicePolicyManager, this.adminComponent);
         } catch (Throwable e) {
            ErrorLogger.createFailure(e);
         }
      }

   }

   // Packages that can open web links, except this app and the WebView provider.
   public final Set getBrowserPackages() {
      // The URL is only a probe for which activities can handle a browsable http link; its host
      // does not matter.
      Intent intent = (new Intent("android.intent.action.VIEW", Uri.parse("http://example.com")))
            .addCategory("android.intent.category.BROWSABLE");
      Intrinsics.checkNotNullExpressionValue(intent, "addCategory(...)");
      // getCurrentWebViewPackage can return null, and then no package matches the WebView test
      // below, so only this app is excluded.
      PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
      String webViewPackageName;
      if (webViewPackage != null) {
         webViewPackageName = webViewPackage.packageName;
      } else {
         webViewPackageName = null;
      }

      Iterable resolved = this.packageManager.queryIntentActivities(intent, 131072);
      Intrinsics.checkNotNullExpressionValue(resolved, "queryIntentActivities(...)");
      Collection packageNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(resolved, 10));
      Iterator resolvedIterator = resolved.iterator();

      while (resolvedIterator.hasNext()) {
         packageNames.add(((ResolveInfo) resolvedIterator.next()).activityInfo.packageName);
      }

      Collection browsers = new ArrayList();
      Iterator packageIterator = packageNames.iterator();

      while (packageIterator.hasNext()) {
         Object packageName = packageIterator.next();
         String name = (String) packageName;
         if (!Intrinsics.areEqual(name, this.context.getPackageName()) && !Intrinsics.areEqual(name, webViewPackageName)) {
            browsers.add(packageName);
         }
      }

      // Converting to a set drops duplicates when one package has several activities that match
      // the probe intent.
      return CollectionsKt.toSet(browsers);
   }

   // Home launchers, enabled keyboards, settings apps and this app itself.
   public final Set getSystemPackages() {
      Intent intent = new Intent("android.intent.action.MAIN");
      intent = intent.addCategory("android.intent.category.HOME");
      Intrinsics.checkNotNullExpressionValue(intent, "addCategory(...)");
      PackageManager packageManager = this.packageManager;
      Iterable homeActivities = packageManager.queryIntentActivities(intent, 131072);
      Intrinsics.checkNotNullExpressionValue(homeActivities, "queryIntentActivities(...)");
      List homePackages = new ArrayList(CollectionsKt.collectionSizeOrDefault(homeActivities, 10));

      for (ResolveInfo info : (Iterable<ResolveInfo>) homeActivities) {
         homePackages.add(info.activityInfo.packageName);
      }

      Context context = this.context;
      // Only enabled keyboards are counted, so an installed keyboard the user has not enabled is
      // not part of the result.
      Iterable inputMethods = context.getSystemService(InputMethodManager.class).getEnabledInputMethodList();
      Intrinsics.checkNotNullExpressionValue(inputMethods, "getEnabledInputMethodList(...)");
      List inputMethodPackages = new ArrayList(CollectionsKt.collectionSizeOrDefault(inputMethods, 10));

      for (InputMethodInfo info : (Iterable<InputMethodInfo>) inputMethods) {
         inputMethodPackages.add(info.getPackageName());
      }

      Iterable settingsActivities = packageManager.queryIntentActivities(new Intent("android.settings.SETTINGS"), 131072);
      Intrinsics.checkNotNullExpressionValue(settingsActivities, "queryIntentActivities(...)");
      List settingsPackages = new ArrayList(CollectionsKt.collectionSizeOrDefault(settingsActivities, 10));

      for (ResolveInfo info : (Iterable<ResolveInfo>) settingsActivities) {
         settingsPackages.add(info.activityInfo.packageName);
      }

      // The joined list can repeat a package, for example an app that is both a launcher and a
      // settings handler; toSet below keeps it once.
      List combined = CollectionsKt.plus(CollectionsKt.plus(homePackages, inputMethodPackages), settingsPackages);
      String packageName = context.getPackageName();
      List packages = new ArrayList(combined.size() + 1);
      packages.addAll(combined);
      // This app's own package is always in the result, even when none of the three queries match
      // it.
      packages.add(packageName);
      return CollectionsKt.toSet(packages);
   }

   // Package verifiers plus the Play Store.
   public final Set getVerifierPackages() {
      Intent intent = new Intent("android.intent.action.PACKAGE_NEEDS_VERIFICATION")
            .setType("application/vnd.android.package-archive");
      Intrinsics.checkNotNullExpressionValue(intent, "setType(...)");
      // Receivers of the package-verification broadcast for APK content are collected by their
      // package name.
      Iterable receivers = this.packageManager.queryBroadcastReceivers(intent, 139264);
      Intrinsics.checkNotNullExpressionValue(receivers, "queryBroadcastReceivers(...)");
      List receiverPackages = new ArrayList(CollectionsKt.collectionSizeOrDefault(receivers, 10));
      Iterator iterator = receivers.iterator();

      while (iterator.hasNext()) {
         receiverPackages.add(((ResolveInfo) iterator.next()).activityInfo.packageName);
      }

      List packages = new ArrayList(receiverPackages.size() + 1);
      packages.addAll(receiverPackages);
      // This fixed package name is added whether or not it is installed, so the set is never
      // empty.
      packages.add("com.android.vending");
      return CollectionsKt.toSet(packages);
   }

   public final boolean isDeviceOwner() {
      String packageName = this.context.getPackageName();
      return this.devicePolicyManager.isDeviceOwnerApp(packageName);
   }

   /**
    * Builds a list of package and label pairs for launchable apps, adds apps recorded as hidden,
    * and returns them sorted by SortComparator.
    */
   public final List<Pair<String, String>> getLauncherApps() {
      Intent intent = new Intent("android.intent.action.MAIN");
      intent = intent.addCategory("android.intent.category.LAUNCHER");
      Intrinsics.checkNotNullExpressionValue(intent, "addCategory(...)");
      PackageManager packageManager = this.packageManager;
      Iterable resolved = packageManager.queryIntentActivities(intent, 131072);
      Intrinsics.checkNotNullExpressionValue(resolved, "queryIntentActivities(...)");
      Set seenPackages = new HashSet();
      List distinct = new ArrayList();
      Iterator resolvedIterator = resolved.iterator();

      while (resolvedIterator.hasNext()) {
         Object item = resolvedIterator.next();
         ResolveInfo info = (ResolveInfo) item;
         // HashSet.add returns false for a package already seen, so only the first resolved
         // activity of each package is kept; a package with two launcher activities yields one
         // entry, labelled from the first.
         if (seenPackages.add(info.activityInfo.packageName)) {
            distinct.add(item);
         }
      }

      Context context = this.context;
      List others = new ArrayList();
      Iterator distinctIterator = distinct.iterator();

      while (distinctIterator.hasNext()) {
         Object item = distinctIterator.next();
         if (!Intrinsics.areEqual(((ResolveInfo) item).activityInfo.packageName, context.getPackageName())) {
            others.add(item);
         }
      }

      List entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(others, 10));
      Iterator othersIterator = others.iterator();

      while (othersIterator.hasNext()) {
         ResolveInfo info = (ResolveInfo) othersIterator.next();
         String packageName = info.activityInfo.packageName;
         String label = info.loadLabel(packageManager).toString();
         entries.add(new Pair(packageName, label));
      }

      List entryPackages = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
      Iterator entryIterator = entries.iterator();

      while (entryIterator.hasNext()) {
         entryPackages.add((String) ((Pair) entryIterator.next()).getFirst());
      }

      Set launcherPackages = CollectionsKt.toSet(entryPackages);
      Intrinsics.checkNotNullParameter(context, "context");
      // Hidden apps no longer show up in the launcher query, so they are added back from preferences.
      Set storedHidden = context.getSharedPreferences("raltanor", 0).getStringSet("hidden_apps", (Set) null);
      Iterable hiddenPackages;
      if (storedHidden != null) {
         hiddenPackages = CollectionsKt.toSet(storedHidden);
      } else {
         hiddenPackages = EmptySet.INSTANCE;
      }

      List missing = new ArrayList();
      Iterator hiddenIterator = hiddenPackages.iterator();

      while (hiddenIterator.hasNext()) {
         Object item = hiddenIterator.next();
         // Packages that still appear in the launcher query are skipped so they are not listed
         // twice.
         if (!launcherPackages.contains((String) item)) {
            missing.add(item);
         }
      }

      List hiddenEntries = new ArrayList();
      Iterator missingIterator = missing.iterator();

      while (missingIterator.hasNext()) {
         String packageName = (String) missingIterator.next();

         Object result;
         try {
            // getApplicationInfo throws when the package no longer exists; the error is logged via
            // createFailure and the package is dropped from the list rather than failing the whole
            // call.
            String label = packageManager.getApplicationInfo(packageName, 8192).loadLabel(packageManager).toString();
            result = new Pair(packageName, label);
         } catch (Throwable e) {
            result = ErrorLogger.createFailure(e);
         }

         if (result instanceof Failure) {
            result = null;
         }

         Pair entry = (Pair) result;
         if (entry != null) {
            hiddenEntries.add(entry);
         }
      }

      List all = CollectionsKt.plus(entries, hiddenEntries);
      SortComparator comparator = new SortComparator(2);
      // With zero or one entry there is nothing to sort, so a copy is returned directly.
      if (all.size() <= 1) {
         return CollectionsKt.toList(all);
      }

      Object[] array = all.toArray(new Object[0]);
      Intrinsics.checkNotNullParameter(array, "<this>");
      if (array.length > 1) {
         Arrays.sort(array, comparator);
      }

      // The result is a list view over the sorted array.
      return (List) ArraysKt.asList(array);
   }

   /**
    * Adds only the user-restriction list, without the uninstall block, browser hiding or link
    * routing that applyRestrictions also sets.
    */
   public final void applyUserRestrictions() {
      this.requireDeviceOwner();
      for (String restriction : RestrictionsSource.userRestrictions()) {
         this.devicePolicyManager.addUserRestriction(this.adminComponent, restriction);
      }
   }

   // Lifts the user restrictions, for an update's install.
   public final void clearUserRestrictions() {
      // Clears the same list that applyUserRestrictions and applyRestrictions add, one restriction
      // at a time.
      this.requireDeviceOwner();
      for (String restriction : RestrictionsSource.userRestrictions()) {
         this.devicePolicyManager.clearUserRestriction(this.adminComponent, restriction);
      }
   }

   /**
    * Adds the restrictions from a separate list in RestrictionsSource; applyRestrictions does not
    * call this, so callers must invoke it themselves.
    */
   public final void applyAdditionalRestrictions() {
      this.requireDeviceOwner();
      Iterator restrictions = RestrictionsSource.additionalRestrictions().iterator();

      while (restrictions.hasNext()) {
         String restriction = (String) restrictions.next();
         this.devicePolicyManager.addUserRestriction(this.adminComponent, restriction);
      }

   }

   // Undoes every policy applied by this app and gives up device ownership.
   public final void resetPolicy() {
      ComponentName adminComponent = this.adminComponent;
      DevicePolicyManager devicePolicyManager = this.devicePolicyManager;
      // Unlike the other policy methods, this returns silently instead of throwing when the app is
      // not device owner.
      if (!this.isDeviceOwner()) {
         return;
      }

      try {
         // Failures clearing the always-on VPN are logged and ignored so the rest of the reset
         // still runs.
         devicePolicyManager.setAlwaysOnVpnPackage(adminComponent, (String) null, false);
      } catch (Throwable e) {
         ErrorLogger.createFailure(e);
      }

      Context context = this.context;
      devicePolicyManager.clearPackagePersistentPreferredActivities(adminComponent, context.getPackageName());
      Iterator restrictions = RestrictionsSource.userRestrictions().iterator();

      while (restrictions.hasNext()) {
         String restriction = (String) restrictions.next();
         devicePolicyManager.clearUserRestriction(adminComponent, restriction);
      }

      // Every installed package is examined, not just those this app hid, since no list of hidden
      // packages is kept here.
      List installed = this.packageManager.getInstalledApplications(8192);
      Intrinsics.checkNotNullExpressionValue(installed, "getInstalledApplications(...)");
      List installedPackages = new ArrayList(CollectionsKt.collectionSizeOrDefault(installed, 10));
      Iterator installedIterator = installed.iterator();

      while (installedIterator.hasNext()) {
         installedPackages.add(((ApplicationInfo) installedIterator.next()).packageName);
      }

      // This app's own package is excluded, since setAppHidden and setAppsSuspended never touch
      // it.
      Set packages = SetsKt.minus(CollectionsKt.toSet(installedPackages), context.getPackageName());
      List hiddenPackages = new ArrayList();
      Iterator packageIterator = packages.iterator();

      while (packageIterator.hasNext()) {
         Object packageName = packageIterator.next();
         if (devicePolicyManager.isApplicationHidden(adminComponent, (String) packageName)) {
            hiddenPackages.add(packageName);
         }
      }

      Iterator hiddenIterator = hiddenPackages.iterator();

      while (hiddenIterator.hasNext()) {
         String packageName = (String) hiddenIterator.next();
         devicePolicyManager.setApplicationHidden(adminComponent, packageName, false);
      }

      // Unsuspends every installed package except this app in one call, including ones that were
      // never suspended; the array of packages that failed is ignored.
      devicePolicyManager.setPackagesSuspended(adminComponent, (String[]) packages.toArray(new String[0]), false);
      devicePolicyManager.setUninstallBlocked(adminComponent, context.getPackageName(), false);
      if (Build.VERSION.SDK_INT >= 30) {
         PolicyApi30.resetPolicy(devicePolicyManager, adminComponent);
      }

      String packageName = context.getPackageName();
      // Ownership is given up last because each earlier DevicePolicyManager call needs this app to
      // still be device owner.
      devicePolicyManager.clearDeviceOwnerApp(packageName);
   }

   public final void requireDeviceOwner() {
      if (!this.isDeviceOwner()) {
         throw new IllegalStateException("Raltanor is not the device owner");
      }
   }

   /**
    * Returns false for this app's own package without calling DevicePolicyManager, so the app can
    * never hide itself; otherwise it returns the result of setApplicationHidden.
    */
   public final boolean setAppHidden(String packageName, boolean hidden) {
      Intrinsics.checkNotNullParameter(packageName, "packageName");
      this.requireDeviceOwner();
      if (packageName.equals(this.context.getPackageName())) {
         return false;
      } else {
         return this.devicePolicyManager.setApplicationHidden(this.adminComponent, packageName, hidden);
      }
   }

   // Returns the packages that could not be (un)suspended.
   public final List setAppsSuspended(Set packages, boolean suspended) {
      // Throws before any filtering when the app is not device owner, even for an empty set.
      this.requireDeviceOwner();
      Collection others = new ArrayList();
      Iterator iterator = packages.iterator();

      while (iterator.hasNext()) {
         Object item = iterator.next();
         String packageName = (String) item;
         if (!Intrinsics.areEqual(packageName, this.context.getPackageName())) {
            others.add(item);
         }
      }

      // If the only package given was this app's own, the array is empty and the method returns an
      // empty list without calling DevicePolicyManager.
      String[] targets = (String[]) others.toArray(new String[0]);
      if (targets.length == 0) {
         return EmptyList.INSTANCE;
      } else {
         String[] failed = this.devicePolicyManager.setPackagesSuspended(this.adminComponent, targets, suspended);
         Intrinsics.checkNotNullExpressionValue(failed, "setPackagesSuspended(...)");
         // The returned array names packages that could not be changed; for input {"a", "b", own}
         // where "b" fails, targets is ["a", "b"] and the result is ["b"].
         int count = failed.length;
         if (count == 0) {
            return EmptyList.INSTANCE;
         } else if (count != 1) {
            return ArraysKt.toMutableList(failed);
         } else {
            return RestrictionsSource.listOf(failed[0]);
         }
      }
   }
}
