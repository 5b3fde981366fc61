/*
 * Drives wireless-debugging provisioning from one foreground notification. Each start command
 * posts the notification again. The first start also begins the two mDNS discoveries. When the
 * start intent carries a reply with a code, pairingStartCoroutine is launched on the service's IO
 * scope. pairAndProvision suspends in pairingPollCoroutine until the pairing port is known. It
 * then calls provision, which pairs, connects to connectPort and runs the shell command, and
 * writes the resulting PairingState to PairingStateHolder.idleStateFlow. The discoveries and the
 * scope live until onDestroy stops and cancels them.
 */
package ai.raltanor.setup;

import ai.raltanor.R;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import app.pairing.AdbSession;
import app.pairing.PairingContinuation;
import app.pairing.PairingFailed;
import app.pairing.PairingFailureReason;
import app.pairing.PairingIdle;
import app.pairing.PairingPollCoroutineKt;
import app.pairing.PairingStartCoroutineKt;
import app.pairing.PairingState;
import app.pairing.PairingStateHolder;
import app.pairing.PortDiscoveryListener;
import app.worker.core.RestrictionsSource;

import callbacks.PairingPortListener;

import errors.ErrorLogger;

import io.github.muntashirakon.adb.android.AdbMdns;

import java.net.ConnectException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import notification.ForegroundServiceCompat;
import notification.NotificationBuilder;

/**
 * The wireless-debugging step (Android 11+): a foreground service that finds the pairing and
 * wireless-debugging ports, takes the pairing code the user enters in its notification, pairs
 * with the device's adb daemon, and runs the command that makes this app device owner. The
 * outcome goes to PairingStateHolder; success ends the service, a failure keeps it for a retry.
 */
public final class PairingService extends Service {
    /** The key of the code in the notification's reply (RemoteInput) results. */
    public static final String KEY_CODE = "pairing_code";

    /** The pairing port once discovered; PairingPollCoroutine waits while it is 0. */
    public volatile int status;

    /** The wireless-debugging (connect) port once discovered; 0 until then. */
    public volatile int connectPort;

    /** Pairing runs blocking network and shell work, so its coroutines run on the IO pool. */
    public final CoroutineScope scope =
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

    /**
     * Both discoveries are created in the same block of the first onStartCommand, so a null here
     * means neither exists, and onDestroy relies on that.
     */
    public AdbMdns pairingDiscovery;
    public AdbMdns connectDiscovery;

    /**
     * The service is started only, never bound: onBind gives null, and every request, the code
     * reply included, arrives as a start intent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Posting the notification again also ends the reply's progress state after a code is sent.
        Notification notification = buildNotification();
        // Each API range has its own foreground-start path: 34 and up, 29 to 33, and the plain
        // call below 29. All of them use notification id 1, so every start replaces the same
        // notification.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 34) {
            ForegroundServiceCompat.startForegroundApi34(this, 1, notification);
        } else if (sdk >= 29) {
            ForegroundServiceCompat.startForegroundApi29(this, 1, notification);
        } else {
            startForeground(1, notification);
        }

        // The null guard keeps repeated start commands from creating a second pair of discoveries,
        // since each code reply is a new start. The two listeners differ only by the false/true
        // flag given to PairingPortListener.
        if (pairingDiscovery == null) {
            pairingDiscovery = new AdbMdns(this, AdbMdns.SERVICE_TYPE_TLS_PAIRING,
                    new PortDiscoveryListener(new PairingPortListener(this, false)));
            connectDiscovery = new AdbMdns(this, AdbMdns.SERVICE_TYPE_TLS_CONNECT,
                    new PortDiscoveryListener(new PairingPortListener(this, true)));
            pairingDiscovery.start();
            connectDiscovery.start();
        }

        // A plain start has no RemoteInput results, and intent is checked for null as well. In
        // either case code stays null and nothing is launched. Only the notification's reply
        // carries KEY_CODE.
        Bundle reply = intent == null ? null : RemoteInput.getResultsFromIntent(intent);
        CharSequence code = reply == null ? null : reply.getCharSequence(KEY_CODE);
        if (code != null) {
            // Trimmed so that spaces typed around the code are not passed to pair.
            String pairingCode = code.toString().trim();
            // Each reply launches its own coroutine. The SupervisorJob keeps one failed coroutine
            // from cancelling the scope, so a later code can still run.
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (coroutineScope, continuation) ->
                            PairingStartCoroutineKt.pairingStartCoroutine(this, pairingCode, continuation));
        }
        // START_NOT_STICKY means that if the process is killed, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (pairingDiscovery != null) {
            pairingDiscovery.stop();
            connectDiscovery.stop();
        }
        // Cancels pairing coroutines that are still suspended, for example one waiting in
        // pairingPollCoroutine for the port.
        CoroutineScopeKt.cancel(scope, null);
        super.onDestroy();
    }

    /** The ongoing notification whose reply action takes the pairing code back to this service. */
    public Notification buildNotification() {
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while setup waits for a
        // code.
        NotificationBuilder builder = RestrictionsSource.notificationBuilder(this);
        builder.contentTitle = getString(R.string.pairing_notification_title);
        builder.contentText = getString(R.string.pairing_notification_text);
        builder.setFlags(Notification.FLAG_ONGOING_EVENT);
        builder.channelId = "service";
        Notification notification = builder.build();
        // A reply action needs a mutable PendingIntent: the system adds the entered text to it.
        PendingIntent send = PendingIntent.getService(this, 0, new Intent(this, PairingService.class),
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The reply's text is stored under KEY_CODE, which is the key onStartCommand reads back.
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse the same PendingIntent
        // to this service.
        RemoteInput input = new RemoteInput.Builder(KEY_CODE).setLabel(getString(R.string.pairing_code_label)).build();
        // Assigning the array replaces any actions the builder set, so the code reply is the
        // notification's only action.
        notification.actions = new Notification.Action[] {
            new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_notification),
                    getString(R.string.pairing_code_action), send).addRemoteInput(input).build()
        };
        return notification;
    }

    /**
     * The suspend function pairAndProvision(service, code) as its coroutine state machine: it waits
     * in pairingPollCoroutine for the pairing port (label 1; PairingContinuation keeps the code in
     * savedText meanwhile), then pairs, connects and runs the device-owner command, and publishes
     * the outcome.
     */
    public static Object pairAndProvision(PairingService service, String code, Continuation<?> continuation) {
        // frame keeps the code and the state label across the suspension. A new frame wrapping the
        // caller's continuation is made on first entry.
        PairingContinuation frame;
        // A resumed call arrives with its own frame and the sign bit of state set. Subtracting the
        // bit leaves the plain label for the switch. Any other continuation gets a new frame.
        if (continuation instanceof PairingContinuation
                && (((PairingContinuation) continuation).state & Integer.MIN_VALUE) != 0) {
            // Re-entered from PairingContinuation.invokeSuspend after the suspension.
            frame = (PairingContinuation) continuation;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new PairingContinuation(service, continuation);
        }
        // On resumption this is what the poll delivered: either a Result failure, which
        // throwOnFailure rethrows, or the pairing port as a boxed Integer.
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.state) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.savedText = code;
                // The label is set before the call, so a suspension resumes at case 1.
                frame.state = 1;
                // Gives either the port or COROUTINE_SUSPENDED. In the suspended case this call
                // returns the marker and is entered again later through the frame.
                result = PairingPollCoroutineKt.pairingPollCoroutine(service, frame);
                if (result == suspended) {
                    return suspended;
                }
                break;
            case 1:
                // The code parameter is not passed on resumption, so it is restored from the
                // frame.
                code = frame.savedText;
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // The coroutine runs in the IO scope, so this blocking network and shell work stays off
        // the main thread.
        PairingState outcome = provision(service, code, (Integer) result);
        // Failures are published as well, so observers see either PairingIdle or a PairingFailed
        // with its reason.
        PairingStateHolder.idleStateFlow.setValue(outcome);
        // Only success ends the service. After a failure the notification and the discoveries stay
        // up, so the user can reply with another code.
        if (outcome instanceof PairingIdle) {
            // The notification is removed before the service stops itself.
            service.stopForeground(STOP_FOREGROUND_REMOVE);
            service.stopSelf();
        }
        return Unit.INSTANCE;
    }

    /** Blocking: pairs on the pairing port, connects and makes this app device owner. */
    private static PairingState provision(PairingService service, String code, int port) {
        // try-with-resources closes the session on every return. The outer catch turns anything
        // not handled inside into OTHER and reports it to ErrorLogger. That includes a failing
        // AdbSession construction or execShell.
        try (AdbSession session = new AdbSession(service)) {
            try {
                // The adb daemon runs on this device, so pairing goes to loopback on the
                // discovered port. A false result is classed as a rejected code.
                if (!session.connectionManager.pair("127.0.0.1", port, code)) {
                    return new PairingFailed(PairingFailureReason.WRONG_CODE, "Pairing was rejected");
                }
            } catch (ConnectException e) {
                // Nothing listens on the pairing port once the pairing dialog is closed.
                return new PairingFailed(PairingFailureReason.NO_PAIRING_DIALOG, String.valueOf(e.getMessage()));
            } catch (Exception e) {
                // Any other exception while pairing is also classed as WRONG_CODE, and its message
                // is kept.
                return new PairingFailed(PairingFailureReason.WRONG_CODE, String.valueOf(e.getMessage()));
            }
            try {
                // Only the pairing port was waited for, so connectPort is whatever discovery has
                // reported by now, or 0 if nothing has been reported.
                if (!session.connectionManager.connect("127.0.0.1", service.connectPort)) {
                    return new PairingFailed(PairingFailureReason.CONNECT_FAILED, "Connection was rejected");
                }
            } catch (Exception e) {
                return new PairingFailed(PairingFailureReason.CONNECT_FAILED, String.valueOf(e.getMessage()));
            }
            // The component is the package name plus a relative class name. For package p it
            // becomes p/.admin.RaltanorDeviceAdminReceiver.
            String output = session.execShell(
                    "dpm set-device-owner " + service.getPackageName() + "/.admin.RaltanorDeviceAdminReceiver");
            // Success is decided by the text "Success" appearing in the shell output. Any other
            // output is classified by parseFailureReason and kept whole as the message.
            if (output.contains("Success")) {
                return PairingIdle.INSTANCE;
            }
            return new PairingFailed(PairingStateHolder.parseFailureReason(output), output);
        } catch (Exception e) {
            ErrorLogger.capture(e);
            return new PairingFailed(PairingFailureReason.OTHER, String.valueOf(e));
        }
    }
}
