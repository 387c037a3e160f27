package app.session;

import analytics.AnalyticsApp;
import analytics.AnalyticsPreferences;
import analytics.ConsentSource;
import analytics.ConsentType;
import analytics.EventInterceptor;
import analytics.EventRecorder;
import analytics.Flags;
import analytics.LogChannel;
import analytics.LogLevelMapping;
import analytics.LogRouter;
import analytics.Logger;
import analytics.SessionManager;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;

import callback.FidoCallback;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenRequest;
import com.google.android.gms.auth.api.identity.SavePasswordRequest;
import com.google.android.gms.common.api.internal.s_2;
import com.google.android.gms.common.api.m_2;
import com.google.android.gms.common.internal.e_2;
import com.google.android.gms.common.internal.r_2;
import com.google.android.gms.common.internal.u_2;
import com.google.android.gms.internal.auth.c4;
import com.google.android.gms.internal.auth.z3;
import com.google.android.gms.internal.fido.l_2;
import com.google.android.gms.internal.fido.r1_2;
import com.google.android.gms.internal.fido.s1_2;
import com.google.android.gms.internal.measurement.f0_2;
import com.google.android.gms.internal.measurement.la;
import com.google.android.gms.internal.measurement.n8;
import com.google.android.gms.internal.measurement.o8;

import fido.FidoRequest;

import identity.AccountRequest;
import identity.AuthorizationService;
import identity.AuthorizationServiceClient;
import identity.CredentialSavingClient;
import identity.CredentialSavingService;
import identity.IdentityCallback;
import identity.ParcelHelper;
import identity.SignInService;
import identity.SignInServiceClient;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlinx.coroutines.j_2;

import logging.LoggingClient;
import logging.LoggingService;

import options.ClientOptions;

import parcel.ParcelSupport;

import provider.InstanceProvider;

import result.Results;

import tasks.CancelListener;
import tasks.CompleteListener;
import tasks.FailureListener;
import tasks.PendingResult;
import tasks.PendingResultImpl;
import tasks.ResultSource;
import tasks.SuccessListener;

import util.LevelOrdinals;

public final class SessionTracker implements SuccessListener, e_2, s_2, InstanceProvider, EventInterceptor, CompleteListener, FailureListener, CancelListener {
    // Selects the role of this instance and how payload is interpreted.
    public final int type;
    /**
     * Its runtime class depends on type and constructor, and every method casts it. Calling a
     * method meant for another role throws ClassCastException.
     */
    public final Object payload;

    public SessionTracker(m_2 api, ClientOptions options, int type) {
        this.type = type;
        this.payload = options;
    }

    public SessionTracker(Object payload, int type) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * The byte parameter only separates this overload from SessionTracker(int capacity). Type 12
     * gets an empty consent map, 18 gets a latch that one call releases, and any other type gets a
     * scope stack.
     */
    public SessionTracker(int type, byte unused) {
        this.type = type;
        switch (type) {
            case 12:
                this.payload = new EnumMap<>(ConsentType.class);
                return;
            case 18:
                this.payload = new CountDownLatch(1);
                return;
            default:
                this.payload = new ArrayDeque<>(16);
                return;
        }
    }

    /**
     * Always type 4; only addItem and addAllItems use the list.
     */
    public SessionTracker(int capacity) {
        this.type = 4;
        this.payload = new ArrayList<>(capacity);
    }

    /**
     * Copies the entries into a new map, so later changes to the argument are not seen here.
     */
    public SessionTracker(EnumMap map) {
        this.type = 12;
        this.payload = new EnumMap<>(ConsentType.class);
        ((EnumMap) payload).putAll(map);
    }

    @Override
    public void onComplete(PendingResult task) {
        // Failure is checked before cancellation, so a task carrying an exception resumes with a
        // failure even if its canceled flag is set.
        Exception ex = task.getException();
        if (ex == null) {
            // The task must be a PendingResultImpl or this cast throws.
            boolean cancelled = ((PendingResultImpl) task).canceled;
            if (cancelled) {
                ((j_2) payload).m(null);
            } else {
                Object val = task.getResult();
                ((j_2) payload).resumeWith(val);
            }
        } else {
            Object errValue = Results.failure(ex);
            ((j_2) payload).resumeWith(errValue);
        }
    }

    @Override
    public void onResult(Object result) {
        // Success, cancel and failure all release the same count-one latch. Whichever comes first
        // wakes the waiters, and later calls leave the count at zero.
        CountDownLatch latch = (CountDownLatch) payload;
        latch.countDown();
    }

    @Override
    public void onCancel() {
        CountDownLatch latch = (CountDownLatch) payload;
        latch.countDown();
    }

    @Override
    public void onFailure(Exception e) {
        CountDownLatch latch = (CountDownLatch) payload;
        latch.countDown();
    }

    // Fails only when the current scope is -1 or -2 and differs from the expected one.
    public void expectScope(long expected) throws IOException {
        // An empty stack reads as scope 0, which always passes.
        long s = peekScope();
        if (s == expected) return;
        if (s == -1L || s == -2L) {
            throw new IOException("expected non-string scope or scope " + expected + " but found " + s);
        }
    }

    public long peekScope() {
        ArrayDeque<Long> stack = (ArrayDeque<Long>) payload;
        // Reads the innermost scope without popping it, and gives 0 when the stack is empty.
        Long top = stack.peek();
        return top != null ? top : 0L;
    }

    public void checkStackEmpty() throws IOException {
        ArrayDeque<Long> stack = (ArrayDeque<Long>) payload;
        // Any scope still open means a data item was left incomplete. The message reports the
        // depth and the innermost scope.
        if (!stack.isEmpty()) {
            int size = stack.size();
            Long top = stack.peek();
            long v = top != null ? top : -1L;
            throw new IOException("data item not completed, stackSize: " + size + " scope: " + v);
        }
    }

    public void addAllItems(Object items) {
        ArrayList<Object> list = (ArrayList<Object>) payload;
        // A null argument adds nothing and throws nothing.
        if (items != null) {
            // Arrays are checked first because they are neither Collection nor Iterable. An empty
            // array returns without touching the list.
            if (items instanceof Object[]) {
                Object[] arr = (Object[]) items;
                if (arr.length > 0) {
                    // Grows the list once for the whole array rather than step by step.
                    list.ensureCapacity(list.size() + arr.length);
                    java.util.Collections.addAll(list, arr);
                }
                return;
            }
            // Collection must come before Iterable so the bulk addAll is used instead of
            // per-element adds.
            if (items instanceof Collection) {
                list.addAll((Collection<?>) items);
            } else if (items instanceof Iterable) {
                for (Object o : (Iterable<?>) items) {
                    list.add(o);
                }
            } else if (items instanceof java.util.Iterator) {
                // The iterator is drained and is exhausted afterwards.
                java.util.Iterator<?> it = (java.util.Iterator<?>) items;
                while (it.hasNext()) {
                    list.add(it.next());
                }
            } else {
                // Maps, strings and any other types end here.
                throw new UnsupportedOperationException("Don't know how to spread " + items.getClass());
            }
        }
    }

    public void addItem(Object value) {
        ArrayList<Object> list = (ArrayList<Object>) payload;
        list.add(value);
    }

    /**
     * Reads the format toString writes: a leading '1', then one source code per ConsentType in
     * declaration order. Another leading character or a string shorter than the number of consent
     * types yields an empty map rather than an error. A null argument throws.
     */
    public static SessionTracker parseConsent(String s2Params) {
        EnumMap<ConsentType, ConsentSource> consent = new EnumMap<>(ConsentType.class);
        if (s2Params.length() >= ConsentType.values().length && s2Params.charAt(0) == '1') {
            int i = 1;
            ConsentType[] values = ConsentType.values();
            for (ConsentType gcsType : values) {
                consent.put(gcsType, ConsentSource.fromCode(s2Params.charAt(i++)));
            }
            return new SessionTracker(consent);
        }
        return new SessionTracker(12, (byte) 0);
    }

    public void putConsentSetting(ConsentType type, int api) {
        // Both -20 and 0 map to API, and any code not listed becomes UNSET. The existing entry for
        // the type is replaced.
        ConsentSource value = api == -20 ? ConsentSource.API
                : api == -10 ? ConsentSource.MANIFEST
                : api == 0 ? ConsentSource.API
                : api == 30 ? ConsentSource.INITIALIZATION
                : ConsentSource.UNSET;
        ((EnumMap) payload).put(type, value);
    }

    public void putConsent(ConsentType key, ConsentSource value) {
        ((EnumMap) payload).put(key, value);
    }

    @Override
    public String toString() {
        switch (type) {
            case 12: {
                EnumMap<ConsentType, ConsentSource> map = (EnumMap<ConsentType, ConsentSource>) payload;
                // The output is always one character longer than ConsentType.values(); with three
                // types it is four characters. Absent entries are written as UNSET so that
                // parseConsent finds every position filled.
                StringBuilder sb = new StringBuilder("1");
                for (ConsentType gcsType : ConsentType.values()) {
                    ConsentSource v = map.get(gcsType);
                    if (v == null) {
                        v = ConsentSource.UNSET;
                    }
                    sb.append(ConsentSource.toCode(v));
                }
                return sb.toString();
            }
            default:
                return super.toString();
        }
    }

    public void logEvent(int priority, String message, List<?> args, boolean include, boolean throwError) {
        LogRouter m = (LogRouter) payload;
        LogChannel l = null;
        // Priority goes through two lookups, LevelOrdinals.ordinal and then LogLevelMapping.TABLE.
        // A mapped value of 1 is verbose, 2 error, 3 warning, 4 debug, and anything else info.
        switch (LogLevelMapping.TABLE[LevelOrdinals.ordinal(priority)]) {
            case 1:
                l = m.getLogger().verbose;
                break;
            case 2:
                // include selects the monitored channel. Otherwise throwError selects the plain
                // channel, and its absence the unmonitored one.
                if (include) {
                    l = m.getLogger().monitoredError;
                } else {
                    l = !throwError ? m.getLogger().unmonitoredError : m.getLogger().error;
                }
                break;
            case 3:
                if (include) {
                    l = m.getLogger().monitoredWarning;
                } else {
                    l = !throwError ? m.getLogger().unmonitoredWarning : m.getLogger().warning;
                }
                break;
            case 4:
                l = m.getLogger().debug;
                break;
            default:
                l = m.getLogger().info;
                break;
        }
        // Only one to three arguments are passed through. With none, or with more than three, the
        // message is logged alone and every argument is dropped. A null list throws.
        int argc = args.size();
        if (argc == 1) {
            l.logWithValue(args.get(0), message);
        } else if (argc == 2) {
            l.logWithTwoValues(args.get(0), message, args.get(1));
        } else if (argc != 3) {
            l.log(message);
        } else {
            l.logWithThreeValues(message, args.get(0), args.get(1), args.get(2));
        }
    }

    public void checkForegroundSession() {
        SessionManager service = (SessionManager) payload;
        service.checkOnWorkerThread();
        AnalyticsPreferences prefs = service.getPreferences();
        AnalyticsApp app = service.app;
        app.clock.getClass();
        // Nothing happens unless the stored session has expired at the current wall-clock time.
        if (!prefs.isSessionExpired(System.currentTimeMillis())) return;
        // Pending is set before the foreground test, so a later onAppBackground still starts the
        // session when the app is not in the foreground now.
        service.getPreferences().sessionPending.set(true);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND; any other importance leaves the
        // session pending.
        if (info.importance != 100) return;
        service.getLogger().debug.log("Detected application was in foreground");
        app.clock.getClass();
        startSession(System.currentTimeMillis(), false);
    }

    public void startSession(long ts, boolean isInBackground) {
        SessionManager service = (SessionManager) payload;
        service.checkOnWorkerThread();
        AnalyticsApp app = service.app;
        // A disabled app returns here with pending left as it was.
        if (!app.isEnabled()) return;
        service.getPreferences().lastActiveTime.set(ts);
        app.clock.getClass();
        // Boot-relative time is only logged; the session id comes from ts.
        long sinceBoot = SystemClock.elapsedRealtime();
        service.getLogger().debug.logWithValue(sinceBoot, "Session started, time");
        // The session id is ts in whole seconds: ts = 123456789 ms gives 123456.
        long id = ts / 1000L;
        Long sa = id;
        // The _sid user property is set before the _s event is logged, and pending is cleared only
        // after both.
        service.getEventLogger().setUserProperty(ts, sa, "auto", "_sid");
        service.getPreferences().sessionId.set(id);
        service.getPreferences().sessionPending.set(false);
        Bundle bundle = new Bundle();
        bundle.putLong("_sid", id);
        // _aib is added only when the flag is on and the session began in the background.
        if (app.config.getBoolean(null, Flags.SESSION_BACKGROUND_FLAG) && isInBackground) {
            bundle.putLong("_aib", 1);
        }
        service.getEventLogger().logEvent("auto", "_s", bundle, ts);
        ((n8) o8.e.get()).getClass();
        if (app.config.getBoolean(null, Flags.SESSION_REFERRER_FLAG)) {
            String attr = service.getPreferences().referrer.get();
            // An empty or missing referrer skips the _ssr event.
            if (!TextUtils.isEmpty(attr)) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("_ffr", attr);
                service.getEventLogger().logEvent("auto", "_ssr", bundle2, ts);
            }
        }
    }

    public void onAppBackground(long ts, boolean isInBackground) {
        SessionManager service = (SessionManager) payload;
        AnalyticsApp app = service.app;
        service.checkOnWorkerThread();
        service.checkInitialized();
        // Expiry is tested against the previous last-active time, so this check must run before
        // that time is overwritten below.
        if (service.getPreferences().isSessionExpired(ts)) {
            service.getPreferences().sessionPending.set(true);
            la.a();
            if (app.config.getBoolean(null, Flags.SESSION_RESET_FLAG)) {
                app.getSessionStore().reset();
            }
        }
        service.getPreferences().lastActiveTime.set(ts);
        // Pending may have been set by this call or by checkForegroundSession; either way,
        // startSession records ts again.
        if (service.getPreferences().sessionPending.get()) {
            startSession(ts, isInBackground);
        }
    }

    @Override
    public void onEvent(String origin, String name, Bundle params) {
        EventRecorder listener = (EventRecorder) payload;
        AnalyticsApp app = listener.app;
        // Only a null or empty origin is accepted, and any other origin throws.
        if (!TextUtils.isEmpty(origin)) {
            app.getClass();
            throw new IllegalStateException("Unexpected call on client side");
        }
        app.clock.getClass();
        // Every accepted call is recorded as an auto _err event at the current wall-clock time.
        listener.recordEvent("auto", "_err", params, true, true, System.currentTimeMillis());
    }

    public Logger getAnalytics() {
        // payload must be the Service, or this cast throws.
        Logger analytics = AnalyticsApp.getInstance((Service) payload, null, null).logger;
        AnalyticsApp.ensureInitialized(analytics);
        return analytics;
    }

    @Override
    public Object get() {
        // Builds a new instance on each call from the Context held in the payload's c field.
        Context context = (Context) ((com.google.android.gms.internal.fido.c) payload).c;
        com.google.android.gms.common.api.internal.a_2 a = new com.google.android.gms.common.api.internal.a_2(16);
        com.google.android.gms.common.api.internal.a_2 b = new com.google.android.gms.common.api.internal.a_2(15);
        return new z3(context, a, b, 6);
    }

    // Writes the request held in payload to the service matching the type and sends it.
    @Override
    public void c(com.google.android.gms.common.api.b client, ResultSource callback) {
        try {
            switch (type) {
                case 3: {
                    r1_2 c = (r1_2) client;
                    FidoCallback cb = new FidoCallback(callback);
                    s1_2 svc = (s1_2) c.getService();
                    FidoRequest req = (FidoRequest) payload;
                    svc.getClass();
                    // The interface token must be written first. The 1 marks the request as
                    // present, so req must not be null.
                    Parcel data = Parcel.obtain();
                    data.writeInterfaceToken(svc.c);
                    int flags = l_2.a;
                    data.writeStrongBinder(cb);
                    data.writeInt(1);
                    req.writeToParcel(data, 0);
                    Parcel reply = Parcel.obtain();
                    try {
                        // Flags 0 make this a blocking call, and readException rethrows a remote
                        // failure. Both parcels are recycled even when transact throws.
                        svc.b.transact(1, data, reply, 0);
                        reply.readException();
                    } finally {
                        data.recycle();
                        reply.recycle();
                    }
                    break;
                }
                case 6: {
                    CredentialSavingClient c = (CredentialSavingClient) client;
                    IInterface cb = new IdentityCallback(0, callback);
                    CredentialSavingService svc = (CredentialSavingService) c.getService();
                    SaveAccountLinkingTokenRequest req = (SaveAccountLinkingTokenRequest) payload;
                    r_2.i(req);
                    Parcel data = svc.obtainData();
                    int flags = ParcelHelper.INIT_FLAG;
                    data.writeStrongBinder(cb.asBinder());
                    ParcelHelper.writeParcelable(data, req);
                    // Code 1 carries the account-linking request and code 2 the password request
                    // on this service. Changing either code sends the request to another remote
                    // method.
                    svc.send(1, data);
                    break;
                }
                case 7: {
                    CredentialSavingClient c = (CredentialSavingClient) client;
                    IInterface cb = new IdentityCallback(1, callback);
                    CredentialSavingService svc = (CredentialSavingService) c.getService();
                    SavePasswordRequest req = (SavePasswordRequest) payload;
                    r_2.i(req);
                    Parcel data = svc.obtainData();
                    int flags = ParcelHelper.INIT_FLAG;
                    data.writeStrongBinder(cb.asBinder());
                    ParcelHelper.writeParcelable(data, req);
                    svc.send(2, data);
                    break;
                }
                case 8: {
                    AccountRequest passwordReq = (AccountRequest) payload;
                    SignInServiceClient c = (SignInServiceClient) client;
                    c4 cb = new c4(1, callback);
                    SignInService protoReq = (SignInService) c.getService();
                    String accountName = passwordReq.accountName;
                    Parcel data = protoReq.obtainData();
                    int flags = ParcelHelper.INIT_FLAG;
                    data.writeStrongBinder(cb);
                    // Only the account name is sent, not the whole request.
                    data.writeString(accountName);
                    protoReq.send(2, data);
                    break;
                }
                case 9: {
                    SignInServiceClient c = (SignInServiceClient) client;
                    IInterface cb = new IdentityCallback(2, callback);
                    SignInService svc = (SignInService) c.getService();
                    BeginSignInRequest req = (BeginSignInRequest) payload;
                    r_2.i(req);
                    Parcel data = svc.obtainData();
                    int flags = ParcelHelper.INIT_FLAG;
                    data.writeStrongBinder(cb.asBinder());
                    ParcelHelper.writeParcelable(data, req);
                    svc.send(1, data);
                    break;
                }
                case 10: {
                    SignInServiceClient c = (SignInServiceClient) client;
                    IInterface cb = new IdentityCallback(3, callback);
                    SignInService svc = (SignInService) c.getService();
                    GetSignInIntentRequest req = (GetSignInIntentRequest) payload;
                    r_2.i(req);
                    Parcel data = svc.obtainData();
                    int flags = ParcelHelper.INIT_FLAG;
                    data.writeStrongBinder(cb.asBinder());
                    ParcelHelper.writeParcelable(data, req);
                    svc.send(3, data);
                    break;
                }
                case 11: {
                    AuthorizationServiceClient c = (AuthorizationServiceClient) client;
                    IInterface cb = new IdentityCallback(5, callback);
                    AuthorizationService svc = (AuthorizationService) c.getService();
                    AuthorizationRequest req = (AuthorizationRequest) payload;
                    r_2.i(req);
                    Parcel data = svc.obtainData();
                    int flags = ParcelHelper.INIT_FLAG;
                    data.writeStrongBinder(cb.asBinder());
                    ParcelHelper.writeParcelable(data, req);
                    svc.send(1, data);
                    break;
                }
                default: {
                    LoggingClient c = (LoggingClient) client;
                    f0_2 svc = (LoggingService) c.getService();
                    u_2 req = (u_2) payload;
                    svc.getClass();
                    Parcel data = Parcel.obtain();
                    data.writeInterfaceToken(svc.d_2);
                    int flags = ParcelSupport.INIT_FLAG;
                    // 0 marks an absent request; 1 precedes its fields.
                    if (req == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        req.writeToParcel(data, 0);
                    }
                    try {
                        // Flag 1 is IBinder.FLAG_ONEWAY, so there is no reply parcel and no wait.
                        // The result is therefore set to null right after sending, not on any
                        // server response.
                        svc.c.transact(1, data, null, 1);
                    } finally {
                        data.recycle();
                    }
                    callback.setResult(null);
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, including a RemoteException from transact, leaves unchanged and
            // undeclared. The throw keyword only satisfies the compiler, because sneakyThrow never
            // returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so it never fails and the original object is thrown.
        throw (T) thrown;
    }
}
