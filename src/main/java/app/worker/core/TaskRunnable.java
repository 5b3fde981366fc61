package app.worker.core;

import ai.raltanor.filter.FilterVpnService;

import android.database.Cursor;

import androidx.work.impl.WorkDatabase;

import filter.policy.AllowDecision;
import filter.policy.BlockDecision;
import filter.policy.Decision;
import filter.policy.FilterLevel;
import filter.policy.Question;
import filter.policy.RewriteDecision;
import filter.policy.UdpPacket;
import emoji.FontConfig;
import emoji.FontMetadataLoader;
import emoji.LoadCallback;
import emoji.MetadataLoader;
import functions.Producer;
import futures.Completer;
import futures.ResultFuture;
import errors.ErrorLogger;
import random.RandomSource;
import random.Randoms;
import roomdb.RoomQuery;
import workimpl.BackgroundLoader;
import workimpl.ExecutionListener;
import workimpl.StartStopToken;
import workimpl.WorkManagerImpl;
import workimpl.WorkProcessor;
import workimpl.WorkerWrapper;
import workmodel.Helpers;
import workmodel.WorkGenerationalId;
import workmodel.WorkLauncher;
import workmodel.WorkNameDao;
import workutils.CancelWork;
import workutils.Task;

import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

/**
 * Runs one of several unrelated jobs chosen by kind; the three object fields are cast to that
 * branch's types, so they must match what the chosen branch expects.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * kind selects the switch branch in run(); any value outside 0 to 5 falls into the
     * font-loading default branch.
     */
    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Shortcut for kind 1, which completes the completer with the producer's result.
     */
    public TaskRunnable(AtomicBoolean atomicBoolean, Completer completer, Producer producer) {
        this.kind = 1;
        this.first = atomicBoolean;
        this.second = completer;
        this.third = producer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    AtomicBoolean atomicBoolean = (AtomicBoolean) this.first;
                    Completer completer = (Completer) this.second;
                    Task task = (Task) this.third;
                    // A set flag skips the task, and this branch then leaves the completer
                    // untouched.
                    if (atomicBoolean.get()) {
                        return;
                    }
                    try {
                        task.execute();
                        completer.set(null);
                        return;
                    } catch (Throwable th) {
                        // Failures from the task go to the completer rather than to the executing
                        // thread.
                        completer.setException(th);
                        return;
                    }
                case 1:
                    AtomicBoolean atomicBoolean2 = (AtomicBoolean) this.first;
                    Completer completer2 = (Completer) this.second;
                    Producer producer = (Producer) this.third;
                    if (atomicBoolean2.get()) {
                        return;
                    }
                    try {
                        completer2.set(producer.invoke());
                        return;
                    } catch (Throwable th2) {
                        completer2.setException(th2);
                        return;
                    }
                case 2:
                    WorkProcessor processor = (WorkProcessor) this.first;
                    ResultFuture future = (ResultFuture) this.second;
                    WorkerWrapper wrapper = (WorkerWrapper) this.third;
                    // Reschedule defaults to true when the future is interrupted or fails.
                    boolean z = true;
                    try {
                        z = ((Boolean) future.inner.get()).booleanValue();
                    } catch (InterruptedException | ExecutionException e) {
                    }
                    synchronized (processor.lock) {
                        WorkGenerationalId id = RestrictionsSource.generationalIdOf(wrapper.spec);
                        String workSpecId = id.workSpecId;
                        WorkerWrapper current = processor.getWrapper(workSpecId);
                        // Only the wrapper still registered under this id is removed, so a
                        // different wrapper for the same id stays in place.
                        if (current == wrapper) {
                            processor.cleanUp(workSpecId);
                        }
                        Logger.get().log(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + z);
                        // Listeners are called while holding the processor lock.
                        for (Object listener : processor.listeners) {
                            ((ExecutionListener) listener).onExecuted(id, z);
                        }
                    }
                    return;
                case 3:
                    ((WorkLauncher) this.first).processor.startWork((StartStopToken) this.second, (RuntimeExtras) this.third);
                    return;
                case 4:
                    WorkDatabase workDatabase = (WorkDatabase) this.first;
                    String workName = (String) this.second;
                    WorkManagerImpl workManager = (WorkManagerImpl) this.third;
                    WorkNameDao dao = new WorkNameDao(workDatabase);
                    RoomQuery query = RoomQuery.acquire(1, "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)");
                    query.bindString(1, workName);
                    WorkDatabase database = dao.database;
                    database.assertNotSuspendingTransaction();
                    Cursor cursor = database.query(query);
                    ArrayList ids;
                    try {
                        // All ids are read and the cursor is closed before any cancellation
                        // starts.
                        ids = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            ids.add(cursor.getString(0));
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    Iterator it = ids.iterator();
                    while (it.hasNext()) {
                        CancelWork.cancel(workManager, (String) it.next());
                    }
                    return;
                case 5:
                    // Answers a DNS query captured by the VPN and writes the reply packet back to the tunnel.
                    FilterVpnService service = (FilterVpnService) this.first;
                    UdpPacket packet = (UdpPacket) this.second;
                    FileOutputStream out = (FileOutputStream) this.third;
                    List fallbackDns = FilterVpnService.FALLBACK_DNS;
                    byte[] bArr = packet.payload;
                    Question dnsQuery = null;
                    // Needs the 12-byte header, the response bit (0x8000) clear, and at least one
                    // question; only the first question is read.
                    if (bArr.length >= 12 && (Helpers.readUnsignedShort(2, bArr) & 32768) == 0 && Helpers.readUnsignedShort(4, bArr) >= 1) {
                        ArrayList arrayList2 = new ArrayList();
                        int i = 12;
                        while (true) {
                            if (i >= bArr.length) {
                                break;
                            }
                            int i2 = bArr[i] & 255;
                            if (i2 == 0) {
                                // For "ab.c" at offset 12, the labels end at the zero byte at 17,
                                // the type sits at 18 to 19, and i4 is 22, just past the class.
                                int i3 = i + 1;
                                int i4 = i + 5;
                                if (i4 > bArr.length) {
                                    break;
                                }
                                int m0 = Helpers.readUnsignedShort(0, bArr);
                                String lowerCase = CollectionsKt.joinToString(arrayList2, ".", "", "", -1, "...", null).toLowerCase(Locale.ROOT);
                                dnsQuery = new Question(m0, Helpers.readUnsignedShort(i3, bArr), i4, lowerCase);
                                break;
                            }
                            // Compressed or reserved label types are not accepted in a question.
                            if ((bArr[i] & 192) != 0) {
                                break;
                            }
                            int i5 = i + 1;
                            // A label running past the end of the payload ends parsing without a
                            // query.
                            if (i5 + i2 > bArr.length) {
                                break;
                            }
                            arrayList2.add(new String(bArr, i5, i2, Charsets.UTF_8));
                            i += i2 + 1;
                        }
                    }
                    if (dnsQuery == null) {
                        return;
                    }
                    Decision verdict = service.state.decide(dnsQuery.name);
                    byte[] bArr2;
                    if (verdict.equals(BlockDecision.INSTANCE)) {
                        // Blocked names get a header-only reply with no answer records.
                        bArr2 = Helpers.buildHeader(packet.payload, dnsQuery, 3, 0);
                    } else if (verdict instanceof AllowDecision) {
                        bArr2 = service.forwardQuery(packet.payload, ((AllowDecision) verdict).upstream);
                        // No upstream reply means nothing is written back, and the query is
                        // dropped.
                        if (bArr2 == null) {
                            return;
                        }
                    } else if (verdict instanceof RewriteDecision) {
                        RandomSource defaultRandom = Randoms.DEFAULT;
                        // The id falls in 0 to 65534.
                        int nextInt = Randoms.DEFAULT.generator().nextInt(65535);
                        char[] cArr = {'.'};
                        String str3 = ((RewriteDecision) verdict).target;
                        Iterable parts = StringsKt.split(str3, cArr, false, 0);
                        ArrayList arrayList3 = new ArrayList();
                        for (Object part : parts) {
                            // Empty labels from leading, repeated or trailing dots are dropped.
                            if (((String) part).length() > 0) {
                                arrayList3.add(part);
                            }
                        }
                        int i6 = 0;
                        for (Object str4 : arrayList3) {
                            i6 += ((String) str4).length() + 1;
                        }
                        // Builds an A query for the redirect target.
                        ByteBuffer allocate = ByteBuffer.allocate(i6 + 17);
                        // Flags 0x0100 request recursion; one question, no other records.
                        allocate.putShort((short) nextInt).putShort((short) 256).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
                        Iterator it2 = arrayList3.iterator();
                        while (it2.hasNext()) {
                            String str5 = (String) it2.next();
                            allocate.put((byte) str5.length());
                            Charset charset = Charsets.UTF_8;
                            byte[] bytes = str5.getBytes(charset);
                            allocate.put(bytes);
                        }
                        // Root terminator, then type A and class IN.
                        allocate.put((byte) 0).putShort((short) 1).putShort((short) 1);
                        byte[] array = allocate.array();
                        byte[] answer = service.forwardQuery(array, FilterLevel.OPEN);
                        byte[] bArr3 = packet.payload;
                        List list = EmptyList.INSTANCE;
                        if (answer != null) {
                            // Skips the question section to find where the answers start.
                            Integer answerStart = null;
                            if (answer.length >= 12) {
                                int questionCount = Helpers.readUnsignedShort(4, answer);
                                int offset = 12;
                                int question = 0;
                                // Each question is a name followed by 4 bytes of type and class.
                                for (; question < questionCount; question++) {
                                    Integer nameEnd = Helpers.skipName(offset, answer);
                                    if (nameEnd == null) {
                                        break;
                                    }
                                    offset = nameEnd.intValue() + 4;
                                }
                                // If any question name cannot be skipped, answerStart stays null
                                // and the reply counts as having no addresses.
                                if (question == questionCount) {
                                    answerStart = offset;
                                }
                            }
                            if (answerStart != null) {
                                int intValue = answerStart.intValue();
                                int m02 = Helpers.readUnsignedShort(6, answer);
                                ArrayList arrayList4 = new ArrayList();
                                for (int i7 = 0; i7 < m02; i7++) {
                                    Integer i02 = Helpers.skipName(intValue, answer);
                                    if (i02 == null) {
                                        break;
                                    }
                                    int nameEnd = i02.intValue();
                                    // After the name come type, class, TTL and data length, 10
                                    // bytes in all; the data length sits at nameEnd + 8.
                                    int dataStart = nameEnd + 10;
                                    if (dataStart > answer.length) {
                                        break;
                                    }
                                    int m03 = Helpers.readUnsignedShort(nameEnd, answer);
                                    int m04 = Helpers.readUnsignedShort(nameEnd + 8, answer);
                                    intValue = dataStart + m04;
                                    // A truncated record stops parsing but keeps the addresses
                                    // already collected.
                                    if (intValue > answer.length) {
                                        break;
                                    } else if (m03 == 1 && m04 == 4) {
                                        arrayList4.add(InetAddress.getByAddress(ArraysKt.copyOfRange(answer, dataStart, dataStart + 4)));
                                    }
                                }
                                list = arrayList4;
                            }
                        }
                        // Only an A query gets the redirect addresses; other types get a reply
                        // with no answers.
                        if (dnsQuery.questionType == 1) {
                            ArrayList addresses = new ArrayList();
                            for (Object obj : list) {
                                if (obj instanceof Inet4Address) {
                                    addresses.add(obj);
                                }
                            }
                            list = addresses;
                        } else {
                            list = EmptyList.INSTANCE;
                        }
                        byte[] H = Helpers.buildHeader(bArr3, dnsQuery, 0, list.size());
                        // Each answer record built below takes 16 bytes.
                        ByteBuffer allocate2 = ByteBuffer.allocate(list.size() * 16 + H.length);
                        allocate2.put(H);
                        for (Inet4Address inet4Address : (List<Inet4Address>) list) {
                            // Pointer 0xC00C refers to the question name at offset 12, then type
                            // A, class IN, a 300-second TTL, data length 4 and the address.
                            allocate2.putShort((short) -16372).putShort((short) 1).putShort((short) 1).putInt(300).putShort((short) 4).put(inet4Address.getAddress());
                        }
                        byte[] array2 = allocate2.array();
                        bArr2 = array2;
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                    // IPv4 header followed by a UDP header, addresses and ports swapped.
                    byte[] bArr4 = new byte[28 + bArr2.length];
                    // Version 4 with a five-word header.
                    bArr4[0] = 69;
                    int length = bArr4.length;
                    bArr4[2] = (byte) (length >> 8);
                    bArr4[3] = (byte) length;
                    // Don't Fragment flag, TTL 64, protocol UDP.
                    bArr4[6] = 64;
                    bArr4[8] = 64;
                    bArr4[9] = 17;
                    // Addresses are swapped so the reply goes back to the sender of the query.
                    ArraysKt.copyInto(packet.dstAddr, bArr4, 12, 0, packet.dstAddr.length);
                    ArraysKt.copyInto(packet.srcAddr, bArr4, 16, 0, packet.srcAddr.length);
                    long j = 0;
                    // Sums the header's 16-bit words while the checksum field is still zero.
                    for (int i8 = 0; i8 < 20; i8 += 2) {
                        j += ((bArr4[i8 + 1] & 255) | ((bArr4[i8] & 255) << 8)) & 65535;
                    }
                    while (true) {
                        long j2 = j >> 16;
                        if (j2 == 0) {
                            break;
                        }
                        // Folds carries back in; a sum of 0x23456 becomes 0x3458, and its
                        // complement 0xCBA7 is the checksum.
                        j = (j & 65535) + j2;
                    }
                    int i9 = (int) (~j & 65535);
                    bArr4[10] = (byte) (i9 >> 8);
                    bArr4[11] = (byte) i9;
                    int i10 = packet.dstPort;
                    bArr4[20] = (byte) (i10 >> 8);
                    bArr4[21] = (byte) i10;
                    int i11 = packet.srcPort;
                    bArr4[22] = (byte) (i11 >> 8);
                    bArr4[23] = (byte) i11;
                    // The UDP checksum at bytes 26 to 27 stays zero, which IPv4 allows.
                    int length2 = bArr2.length + 8;
                    bArr4[24] = (byte) (length2 >> 8);
                    bArr4[25] = (byte) length2;
                    ArraysKt.copyInto(bArr2, bArr4, 28, 0, bArr2.length);
                    // One write per packet under the shared lock keeps concurrent replies from
                    // interleaving in the tunnel stream.
                    synchronized (service.lock) {
                        try {
                            out.write(bArr4);
                        } catch (Throwable th4) {
                            // A failed write is reported and does not end the task.
                            ErrorLogger.capture(th4);
                        }
                    }
                    return;
                default:
                    BackgroundLoader loader = (BackgroundLoader) this.first;
                    Helpers callback = (Helpers) this.second;
                    ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                    try {
                        FontConfig fontConfig = RestrictionsSource.createFontConfig(loader.context);
                        if (fontConfig != null) {
                            MetadataLoader metadataLoader = fontConfig.loader;
                            // The executor is set under the loader's lock before load is called.
                            synchronized (((FontMetadataLoader) metadataLoader).lock) {
                                ((FontMetadataLoader) metadataLoader).executor = threadPoolExecutor;
                            }
                            fontConfig.loader.load(new LoadCallback(callback, threadPoolExecutor));
                            return;
                        }
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    } catch (Throwable th5) {
                        // Any failure, including a missing font provider, fails the callback and
                        // shuts the executor down; on success the executor stays open.
                        callback.fail(th5);
                        threadPoolExecutor.shutdown();
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as the one InetAddress.getByAddress declares leave run()
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
