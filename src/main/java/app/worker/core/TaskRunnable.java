/*
 * Runs one of several background jobs chosen by kind, reading its inputs from three untyped slots
 * whose types depend on that kind. Kinds 0 and 1 run a task or producer unless a cancel flag is
 * already set, then settle a completer. Kind 2 finishes a work run and notifies listeners, kind 3
 * starts work, and kind 4 cancels unfinished work of a given name. Kind 5 answers a DNS query
 * captured by the VPN, and any other kind loads emoji font metadata. A throwable escaping any
 * branch is rethrown unchanged through sneakyThrow.
 */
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

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run and fixes which types first, second and third must hold; each
     * branch casts them unchecked, so a mismatch throws ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The caller must pass objects whose types match what run expects for the given kind.
     */
    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Shortcut for kind 1: the cancel flag, the completer to settle and the producer whose value
     * becomes the result.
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
                    // A set flag means the work was cancelled before it ran, so the task is
                    // skipped and the completer is left unsettled.
                    if (atomicBoolean.get()) {
                        return;
                    }
                    try {
                        task.execute();
                        // Completes with null because a Task yields no value; any throwable from
                        // execute goes to the completer instead of escaping run.
                        completer.set(null);
                        return;
                    } catch (Throwable th) {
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
                        // The producer's return value completes the future; a throwable it raises
                        // becomes the future's failure.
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
                    // Defaults to rescheduling: if waiting on the future is interrupted or fails,
                    // listeners are told to reschedule.
                    boolean z = true;
                    try {
                        z = ((Boolean) future.inner.get()).booleanValue();
                    } catch (InterruptedException | ExecutionException e) {
                    }
                    // Holding the processor lock keeps the lookup, cleanup and listener callbacks
                    // consistent with other threads changing the processor's wrappers.
                    synchronized (processor.lock) {
                        WorkGenerationalId id = RestrictionsSource.generationalIdOf(wrapper.spec);
                        String workSpecId = id.workSpecId;
                        WorkerWrapper current = processor.getWrapper(workSpecId);
                        // Cleans up only when the wrapper registered under this id is still this
                        // one, so a newer wrapper for the same id is not removed.
                        if (current == wrapper) {
                            processor.cleanUp(workSpecId);
                        }
                        Logger.get().log(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + z);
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
                    // Collects ids of work specs linked to the name whose state code is anything
                    // except 2, 3 or 5.
                    RoomQuery query = RoomQuery.acquire(1, "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)");
                    query.bindString(1, workName);
                    WorkDatabase database = dao.database;
                    database.assertNotSuspendingTransaction();
                    Cursor cursor = database.query(query);
                    ArrayList ids;
                    // The cursor and the query are released in finally even if reading a row
                    // throws.
                    try {
                        ids = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            ids.add(cursor.getString(0));
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    // Cancellation runs only after the cursor is closed, one id at a time.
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
                    byte[] queryPayload = packet.payload;
                    Question dnsQuery = null;
                    // Parses only a payload with a full 12-byte header, the QR bit of the flags
                    // clear (a query, not a response) and at least one question; only the first
                    // question is read.
                    if (queryPayload.length >= 12 && (Helpers.readUnsignedShort(2, queryPayload) & 32768) == 0 && Helpers.readUnsignedShort(4, queryPayload) >= 1) {
                        ArrayList queryLabels = new ArrayList();
                        // Labels start right after the header, each one a length byte followed by
                        // that many bytes of text.
                        int i = 12;
                        while (true) {
                            if (i >= queryPayload.length) {
                                break;
                            }
                            int labelLength = queryPayload[i] & 255;
                            if (labelLength == 0) {
                                // For "ab.c" at offset 12, the labels end at the zero byte at 17,
                                // the type sits at 18 to 19, and questionEndOffset is 22, just past
                                // the class.
                                int typeOffset = i + 1;
                                int questionEndOffset = i + 5;
                                // Needs two bytes of type and two of class after the terminating
                                // zero; a truncated question leaves dnsQuery null.
                                if (questionEndOffset > queryPayload.length) {
                                    break;
                                }
                                int queryId = Helpers.readUnsignedShort(0, queryPayload);
                                String lowerCase = CollectionsKt.joinToString(queryLabels, ".", "", "", -1, "...", null).toLowerCase(Locale.ROOT);
                                dnsQuery = new Question(queryId, Helpers.readUnsignedShort(typeOffset, queryPayload), questionEndOffset, lowerCase);
                                break;
                            }
                            // Compressed or reserved label types are not accepted in a question.
                            if ((queryPayload[i] & 192) != 0) {
                                break;
                            }
                            int labelTextStart = i + 1;
                            // A label running past the end of the payload stops parsing, leaving
                            // no question.
                            if (labelTextStart + labelLength > queryPayload.length) {
                                break;
                            }
                            queryLabels.add(new String(queryPayload, labelTextStart, labelLength, Charsets.UTF_8));
                            // Skips the length byte and the text; for a 2-byte label at 12, the
                            // next length byte is at 15.
                            i += labelLength + 1;
                        }
                    }
                    // Packets that do not parse are dropped without any reply.
                    if (dnsQuery == null) {
                        return;
                    }
                    Decision verdict = service.state.decide(dnsQuery.name);
                    byte[] replyMessage;
                    if (verdict.equals(BlockDecision.INSTANCE)) {
                        // Block replies with only a header derived from the original query and no
                        // answer records.
                        replyMessage = Helpers.buildHeader(packet.payload, dnsQuery, 3, 0);
                    } else if (verdict instanceof AllowDecision) {
                        // Allow forwards the raw query upstream and relays the response unchanged;
                        // a null response drops the query with no reply.
                        replyMessage = service.forwardQuery(packet.payload, ((AllowDecision) verdict).upstream);
                        if (replyMessage == null) {
                            return;
                        }
                    } else if (verdict instanceof RewriteDecision) {
                        // Rewrite resolves the target name itself, under a random query id from 0
                        // to 65534.
                        int nextInt = Randoms.DEFAULT.generator().nextInt(65535);
                        Iterable parts = StringsKt.split(((RewriteDecision) verdict).target, new char[]{'.'}, false, 0);
                        ArrayList targetLabels = new ArrayList();
                        for (Object part : parts) {
                            // Drops the empty parts that leading, trailing or doubled dots
                            // produce.
                            if (((String) part).length() > 0) {
                                targetLabels.add(part);
                            }
                        }
                        // Counts one length byte plus the characters of each label, so "a.bc"
                        // totals 2 + 3 = 5.
                        int targetNameLength = 0;
                        for (Object targetLabel : targetLabels) {
                            targetNameLength += ((String) targetLabel).length() + 1;
                        }
                        // Builds an A query for the redirect target.
                        ByteBuffer allocate = ByteBuffer.allocate(targetNameLength + 17);
                        // The 17 extra bytes are the 12-byte header, the terminating zero and four
                        // bytes of type and class; the header sets the id, flags 0x0100 (recursion
                        // desired), one question and zero answer, authority and additional counts.
                        allocate.putShort((short) nextInt).putShort((short) 256).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
                        Iterator labelIterator = targetLabels.iterator();
                        while (labelIterator.hasNext()) {
                            String nextLabel = (String) labelIterator.next();
                            allocate.put((byte) nextLabel.length());
                            allocate.put(nextLabel.getBytes(Charsets.UTF_8));
                        }
                        allocate.put((byte) 0).putShort((short) 1).putShort((short) 1);
                        byte[] array = allocate.array();
                        // Sends this lookup with FilterLevel.OPEN as its upstream; a null answer
                        // leaves the address list empty.
                        byte[] answer = service.forwardQuery(array, FilterLevel.OPEN);
                        List list = EmptyList.INSTANCE;
                        if (answer != null) {
                            // Skips the question section to find where the answers start.
                            Integer answerStart = null;
                            if (answer.length >= 12) {
                                int questionCount = Helpers.readUnsignedShort(4, answer);
                                int offset = 12;
                                int question = 0;
                                for (; question < questionCount; question++) {
                                    Integer nameEnd = Helpers.skipName(offset, answer);
                                    if (nameEnd == null) {
                                        break;
                                    }
                                    // Each question is a name followed by four bytes of type and
                                    // class.
                                    offset = nameEnd.intValue() + 4;
                                }
                                // Answers are read only if every question was skipped; a malformed
                                // name leaves answerStart null and the list empty.
                                if (question == questionCount) {
                                    answerStart = offset;
                                }
                            }
                            if (answerStart != null) {
                                int intValue = answerStart.intValue();
                                int answerCount = Helpers.readUnsignedShort(6, answer);
                                ArrayList foundAddresses = new ArrayList();
                                for (int record = 0; record < answerCount; record++) {
                                    Integer recordNameEnd = Helpers.skipName(intValue, answer);
                                    if (recordNameEnd == null) {
                                        break;
                                    }
                                    int nameEnd = recordNameEnd.intValue();
                                    /**
                                     * After the name, type, class, TTL and data length fill 10
                                     * bytes, so the data starts at nameEnd + 10 and its length
                                     * sits at nameEnd + 8.
                                     */
                                    int dataStart = nameEnd + 10;
                                    if (dataStart > answer.length) {
                                        break;
                                    }
                                    int recordType = Helpers.readUnsignedShort(nameEnd, answer);
                                    int dataLength = Helpers.readUnsignedShort(nameEnd + 8, answer);
                                    intValue = dataStart + dataLength;
                                    if (intValue > answer.length) {
                                        break;
                                    } else if (recordType == 1 && dataLength == 4) {
                                        foundAddresses.add(InetAddress.getByAddress(ArraysKt.copyOfRange(answer, dataStart, dataStart + 4)));
                                    }
                                }
                                list = foundAddresses;
                            }
                        }
                        // Addresses are returned only for a type 1 question; any other question
                        // type gets an empty answer section.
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
                        byte[] replyHeader = Helpers.buildHeader(packet.payload, dnsQuery, 0, list.size());
                        // Each answer record takes 16 bytes: a 2-byte name pointer, type, class, a
                        // 4-byte TTL, the data length and the 4 address bytes.
                        ByteBuffer reply = ByteBuffer.allocate(list.size() * 16 + replyHeader.length);
                        reply.put(replyHeader);
                        for (Inet4Address inet4Address : (List<Inet4Address>) list) {
                            // -16372 is 0xC00C, a compression pointer to offset 12 where the
                            // question name starts; the TTL is 300 seconds.
                            reply.putShort((short) -16372).putShort((short) 1).putShort((short) 1).putInt(300).putShort((short) 4).put(inet4Address.getAddress());
                        }
                        replyMessage = reply.array();
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                    // IPv4 header followed by a UDP header, addresses and ports swapped.
                    byte[] ipPacket = new byte[28 + replyMessage.length];
                    // 69 is 0x45: IP version 4 and a header length of five 32-bit words.
                    ipPacket[0] = 69;
                    int length = ipPacket.length;
                    ipPacket[2] = (byte) (length >> 8);
                    ipPacket[3] = (byte) length;
                    // Byte 6 set to 64 is the don't-fragment flag; byte 8 is a TTL of 64 and byte
                    // 9 is protocol 17, UDP.
                    ipPacket[6] = 64;
                    ipPacket[8] = 64;
                    ipPacket[9] = 17;
                    ArraysKt.copyInto(packet.dstAddr, ipPacket, 12, 0, packet.dstAddr.length);
                    ArraysKt.copyInto(packet.srcAddr, ipPacket, 16, 0, packet.srcAddr.length);
                    // Ones' complement sum of the ten 16-bit header words, taken while the
                    // checksum field is still zero, then folded until no carry remains and
                    // inverted.
                    long j = 0;
                    for (int wordOffset = 0; wordOffset < 20; wordOffset += 2) {
                        j += ((ipPacket[wordOffset + 1] & 255) | ((ipPacket[wordOffset] & 255) << 8)) & 65535;
                    }
                    while (true) {
                        long carry = j >> 16;
                        if (carry == 0) {
                            break;
                        }
                        j = (j & 65535) + carry;
                    }
                    int ipChecksum = (int) (~j & 65535);
                    ipPacket[10] = (byte) (ipChecksum >> 8);
                    ipPacket[11] = (byte) ipChecksum;
                    int replySourcePort = packet.dstPort;
                    ipPacket[20] = (byte) (replySourcePort >> 8);
                    ipPacket[21] = (byte) replySourcePort;
                    int replyDestinationPort = packet.srcPort;
                    ipPacket[22] = (byte) (replyDestinationPort >> 8);
                    ipPacket[23] = (byte) replyDestinationPort;
                    // The UDP length counts its 8-byte header plus the DNS message; the UDP
                    // checksum at bytes 26 and 27 stays zero, which IPv4 UDP treats as no
                    // checksum.
                    int udpLength = replyMessage.length + 8;
                    ipPacket[24] = (byte) (udpLength >> 8);
                    ipPacket[25] = (byte) udpLength;
                    ArraysKt.copyInto(replyMessage, ipPacket, 28, 0, replyMessage.length);
                    // Writes are serialized on the service lock so packets from concurrent replies
                    // do not interleave on the tunnel; a failed write is logged and that reply is
                    // lost.
                    synchronized (service.lock) {
                        try {
                            out.write(ipPacket);
                        } catch (Throwable writeError) {
                            ErrorLogger.capture(writeError);
                        }
                    }
                    return;
                default:
                    BackgroundLoader loader = (BackgroundLoader) this.first;
                    Helpers callback = (Helpers) this.second;
                    ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                    try {
                        // A null config means no font provider was found and becomes an exception,
                        // so the callback fails.
                        FontConfig fontConfig = RestrictionsSource.createFontConfig(loader.context);
                        if (fontConfig != null) {
                            MetadataLoader metadataLoader = fontConfig.loader;
                            // The executor is installed under the metadata loader's lock before
                            // load is called.
                            synchronized (((FontMetadataLoader) metadataLoader).lock) {
                                ((FontMetadataLoader) metadataLoader).executor = threadPoolExecutor;
                            }
                            fontConfig.loader.load(new LoadCallback(callback, threadPoolExecutor));
                            return;
                        }
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    } catch (Throwable th5) {
                        // Any failure, the missing provider included, is reported to the callback,
                        // and the executor is shut down because no load will use it.
                        callback.fail(th5);
                        threadPoolExecutor.shutdown();
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // Rethrows whatever escaped a branch unchanged, checked exceptions included, even
            // though run declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
