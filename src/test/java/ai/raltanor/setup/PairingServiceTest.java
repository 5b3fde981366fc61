/*
 * Drives PairingService through its notification reply action. System properties supply the
 * expected code, the ports and a temporary bin folder holding a shell script named dpm. Each test
 * enters a code, then waits on the static PairingStateHolder state. The outcomes checked are a
 * wrong-code failure, an accounts refusal carrying the script's output, and a success that stores
 * the key files, runs set-device-owner and stops the service.
 */
package ai.raltanor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import app.pairing.PairingFailed;
import app.pairing.PairingFailureReason;
import app.pairing.PairingIdle;
import app.pairing.PairingStateHolder;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The wireless-debugging step against the stand-in device (see stubs/io/github/muntashirakon/adb). */
@RunWith(RobolectricTestRunner.class)
public class PairingServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File bin;

    @Before
    public void setUp() throws Exception {
        // The holder's flows are static and outlive a test, so idleStateFlow is reset to
        // PairingIdle before each one.
        PairingStateHolder.idleStateFlow.setValue(PairingIdle.INSTANCE);
        bin = tmp.newFolder("bin");
        // 482913 is the code the correct-code tests enter; the wrong-code test enters 111111.
        System.setProperty("raltanor.adb.pairingCode", "482913");
        System.setProperty("raltanor.adb.pairingPort", "37101");
        System.setProperty("raltanor.adb.connectPort", "37102");
        System.setProperty("raltanor.adb.binDir", bin.getPath());
    }

    @After
    public void tearDown() {
        // All four properties are cleared so that later tests start with none of them set.
        for (String key : new String[] {"pairingCode", "pairingPort", "connectPort", "binDir"}) {
            System.clearProperty("raltanor.adb." + key);
        }
    }

    /** The device's dpm: records its arguments and prints the given output. */
    private void dpmPrints(String output) throws Exception {
        File dpm = new File(bin, "dpm");
        // The script writes its arguments to dpm.args next to itself, then prints the given output
        // through a quoted heredoc, so the text is never expanded by the shell.
        Files.writeString(dpm.toPath(), "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/dpm.args\"\ncat <<'END'\n" + output + "\nEND\n");
        // The test stops here if the script cannot be made executable.
        assertTrue(dpm.setExecutable(true));
    }

    /** What the system does when the code is typed into the notification's reply action. */
    private static void enterCode(ServiceController<PairingService> controller, String code) {
        // The first action of the latest foreground notification is the reply action that carries
        // the remote input.
        Notification.Action action = shadowOf(controller.get()).getLastForegroundNotification().actions[0];
        // The saved intent is copied, so adding results changes only the copy.
        Intent intent = new Intent(shadowOf(action.actionIntent).getSavedIntent());
        Bundle results = new Bundle();
        results.putCharSequence(action.getRemoteInputs()[0].getResultKey(), code);
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), intent, results);
        // The reply arrives as a second start command, with start ID 2.
        controller.withIntent(intent).startCommand(0, 2);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 50 ms for up to 300 rounds (15 s), then fails with "timed out" if the
        // condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static Object state() {
        return PairingStateHolder.stateFlow.getValue();
    }

    @Test
    public void wrongCodeFailsWithWrongCode() throws Exception {
        dpmPrints("Success: Device owner set");
        ServiceController<PairingService> controller = Robolectric.buildService(PairingService.class).create().startCommand(0, 1);
        enterCode(controller, "111111");
        await(() -> state() instanceof PairingFailed);
        assertEquals(PairingFailureReason.WRONG_CODE, ((PairingFailed) state()).reason);
        // No dpm.args file means dpm never ran after the wrong code. The service also stays
        // running.
        assertFalse(new File(bin, "dpm.args").exists());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void outputNamingAccountsFailsWithAccounts() throws Exception {
        String refusal = "java.lang.IllegalStateException: Not allowed to set the device owner because there are already some accounts on the device";
        dpmPrints(refusal);
        ServiceController<PairingService> controller = Robolectric.buildService(PairingService.class).create().startCommand(0, 1);
        enterCode(controller, "482913");
        await(() -> state() instanceof PairingFailed);
        // The failure carries the script's whole output, which the heredoc ends with a newline.
        assertEquals(new PairingFailed(PairingFailureReason.ACCOUNTS, refusal + "\n"), state());
    }

    @Test
    public void codeEnteredBeforeThePortIsFoundPairsOnceItIsAndEndsTheService() throws Exception {
        dpmPrints("Success: Device owner set to package ai.raltanor");
        // With no pairing port set yet, the entered code cannot be used right away.
        System.clearProperty("raltanor.adb.pairingPort"); // the pairing dialog is not open yet
        ServiceController<PairingService> controller = Robolectric.buildService(PairingService.class).create().startCommand(0, 1);
        PairingService service = controller.get();
        enterCode(controller, "482913");
        // After 600 ms the service must still be running, because it is waiting for the port
        // rather than failing.
        Thread.sleep(600);
        assertFalse(shadowOf(service).isStoppedBySelf());

        System.setProperty("raltanor.adb.pairingPort", "37101");
        // Once the port property is set, restarting discovery lets the pending code go through.
        service.pairingDiscovery.start(); // the dialog opens and its port is announced
        await(() -> shadowOf(service).isStoppedBySelf());
        // The echo in the script adds the trailing newline after the arguments.
        assertEquals("set-device-owner ai.raltanor/.admin.RaltanorDeviceAdminReceiver\n",
                Files.readString(new File(bin, "dpm.args").toPath()));
        // A successful pairing leaves the key and certificate under the no-backup files directory.
        assertTrue(new File(service.getNoBackupFilesDir(), "adb/key.pk8").exists());
        assertTrue(new File(service.getNoBackupFilesDir(), "adb/cert.der").exists());
        // The state returns to PairingIdle after success.
        assertEquals(PairingIdle.INSTANCE, state());
    }
}
