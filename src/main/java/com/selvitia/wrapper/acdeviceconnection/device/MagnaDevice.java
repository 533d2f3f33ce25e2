/*
 * Represents one Magna unit reached through a MagnaService and keeps a local cache of its
 * parameters. connect first runs the service connection. It then starts merging pushed broadcasts
 * into the cache and sends subscribe requests for the device's rd and ee topics. Readers take
 * values from mParams. Writers stage changes in mUpdatedParams with setParam, and programParams
 * publishes the staged set to the ee topic. updateParams pulls the ee topic with a get request and
 * merges the reply into the cache, while config reads and writes use separate config requests that
 * touch neither map.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;

import com.selvitia.wrapper.acdeviceconnection.request.MagnaRequestConfigGet;
import com.selvitia.wrapper.acdeviceconnection.request.MagnaRequestConfigSet;
import com.selvitia.wrapper.acdeviceconnection.request.MagnaRequestGet;
import com.selvitia.wrapper.acdeviceconnection.request.MagnaRequestPublish;
import com.selvitia.wrapper.acdeviceconnection.request.MagnaRequestSubscribe;
import com.selvitia.wrapper.acdeviceconnection.request.MagnaResponseConfigGet;
import com.selvitia.wrapper.acdeviceconnection.request.MagnaResponseConfigSet;
import com.selvitia.wrapper.acdeviceconnection.request.MagnaResponseGet;
import com.selvitia.wrapper.acdeviceconnection.request.MagnaResponsePublish;
import com.selvitia.wrapper.acdeviceconnection.request.MagnaResponseSubscribe;
import com.selvitia.wrapper.acdeviceconnection.service.MagnaService;
import com.selvitia.wrapper.acdeviceconnection.subscription.MagnaBroadcastPub;
import com.selvitia.wrapper.acdeviceconnection.subscription.MagnaSubscriptionPub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MagnaDevice extends BaseDevice {
    /**
     * Each constant is paired with the lowercase string that getName returns.
     */
    public enum Command {
        FWVER("fwver"),
        DEVID("devid"),
        MAC("mac"),
        DAPSSID("dapssid"),
        RESET("reset"),
        CPU("cpu"),
        LEDTEST("ledtest"),
        SCANTEST("scantest"),
        SCANRES("scanres"),
        RSSI("rssi"),
        SWTTEST("swttest"),
        SWTVAL("swtval"),
        RSTMDSDP("rstmdsdp"),
        FSTORE("fstore"),
        FAPS("faps"),
        FAPPW("fappw"),
        FPSKLAN("fpsklan"),
        FPSKSVR("fpsksvr"),
        FSHOST("fshost"),
        FRANDOM("frandom"),
        FDUUID("fduuid"),
        LANS("lans"),
        LANID("lanid"),
        LANPW("lanpw"),
        WEPIDX("wepidx"),
        APS("aps"),
        APID("apid"),
        APPW("appw"),
        SHOST("shost"),
        SPORT("sport"),
        LPORT("lport"),
        PSKLAN("psklan"),
        PSKSVR("psksvr"),
        OWNER("owner"),
        TMPAP("tmpap"),
        APCHAN("apchan"),
        LOC("loc"),
        DNAME("dname"),
        LANEUSR("laneusr"),
        USRFLG("usrflg");

        private String name;

        Command(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * The strings returned by getName are the only keys mParams ever holds: the constructor adds
     * one entry per constant, and every later write to either map in this class checks containsKey
     * first.
     */
    public enum Param {
        CM_AF_SUP("cm_af_sup"),
        CM_AF_EXH("cm_af_exh"),
        CM_AF_RUN("cm_af_run"),
        EE_AFMAX("ee_afmax"),
        EE_AF1SUP("ee_af1sup"),
        EE_AF1EXH("ee_af1exh"),
        EE_AF2SUP("ee_af2sup"),
        EE_AF2EXH("ee_af2exh"),
        EE_AF3SUP("ee_af3sup"),
        EE_AF3EXH("ee_af3exh"),
        EE_AF4SUP("ee_af4sup"),
        EE_AF4EXH("ee_af4exh"),
        EE_AFNUM("ee_afnum"),
        EE_HAND("ee_hand"),
        EE_SU_VER("ee_su_ver"),
        EE_OSCT("ee_osct"),
        EE_PSET("ee_pset"),
        EE_SVC_PN("ee_svc_pn"),
        EE_SECPIN("ee_secpin"),
        EE_AF_LS1("ee_af_ls1"),
        EE_AF_LS2("ee_af_ls2"),
        EE_AF_LS3("ee_af_ls3"),
        EE_AF_SW1("ee_af_sw1"),
        EE_AF_SW2("ee_af_sw2"),
        EE_AF_SW3("ee_af_sw3"),
        EE_AF_SW4("ee_af_sw4"),
        EE_AF_SW5("ee_af_sw5"),
        EE_AF_P1("ee_af_p1"),
        EE_AF_P2("ee_af_p2"),
        EE_AF_TC1("ee_af_tc1"),
        EE_AF_TC2("ee_af_tc2"),
        EE_AF_VW("ee_af_vw"),
        EE_AF_INT_RH("ee_af_int_rh"),
        EE_AF_BPH("ee_af_bph"),
        EE_AF_BP1("ee_af_bp1"),
        EE_AF_BP2("ee_af_bp2"),
        EE_AF_BP3("ee_af_bp3"),
        EE_AF_BP4("ee_af_bp4"),
        EE_AF_BP5("ee_af_bp5"),
        EE_AF_BP6("ee_af_bp6"),
        EE_AF_ENP("ee_af_enp"),
        EE_AF_DO("ee_af_do"),
        EE_AF_FM1("ee_af_fm1"),
        EE_AF_FM2("ee_af_fm2"),
        EE_AF_FM3("ee_af_fm3"),
        EE_AF_FM4("ee_af_fm4"),
        EE_AF_RMT("ee_af_rmt"),
        EE_AF_SPARE("ee_af_spare"),
        EE_LS1_ORN("ee_ls1_orn"),
        EE_LS1_DLY("ee_ls1_dly"),
        EE_LS2_ORN("ee_ls2_orn"),
        EE_LS2_DLY("ee_ls2_dly"),
        EE_LS3_ORN("ee_ls3_orn"),
        EE_LS3_DLY("ee_ls3_dly"),
        EE_SW1_TY("ee_sw1_ty"),
        EE_SW2_TY("ee_sw2_ty"),
        EE_SW3_TY("ee_sw3_ty"),
        EE_SW4_TY("ee_sw4_ty"),
        EE_SW5_TY("ee_sw5_ty"),
        EE_P1_TYPE("ee_p1_type"),
        EE_P1A_LO("ee_p1a_lo"),
        EE_P1A_HI("ee_p1a_hi"),
        EE_P1B_LO("ee_p1b_lo"),
        EE_P1B_HI("ee_p1b_hi"),
        EE_P1C_LO("ee_p1c_lo"),
        EE_P1C_HI("ee_p1c_hi"),
        EE_P2_TYPE("ee_p2_type"),
        EE_P2A_LO("ee_p2a_lo"),
        EE_P2A_HO("ee_p2a_ho"),
        EE_P2B_LO("ee_p2b_lo"),
        EE_P2B_HI("ee_p2b_hi"),
        EE_P2C_LO("ee_p2c_lo"),
        EE_P2C_HI("ee_p2c_hi"),
        EE_INT_RH_SP("ee_int_rh_sp"),
        EE_VW_LP1("ee_vw_lp1"),
        EE_VW_TP1("ee_vw_tp1"),
        EE_VW_LP2("ee_vw_lp2"),
        EE_VW_TP2("ee_vw_tp2"),
        EE_VW_LP3("ee_vw_lp3"),
        EE_VW_TP3("ee_vw_tp3"),
        EE_VW_LP4("ee_vw_lp4"),
        EE_VW_TP4("ee_vw_tp4"),
        EE_TC1D1O1("ee_tc1d1o1"),
        EE_TC1D1F1("ee_tc1d1f1"),
        EE_TC1D1O2("ee_tc1d1o2"),
        EE_TC1D1F2("ee_tc1d1f2"),
        EE_TC1D1O3("ee_tc1d1o3"),
        EE_TC1D1F3("ee_tc1d1f3"),
        EE_TC1D2O1("ee_tc1d2o1"),
        EE_TC1D2F1("ee_tc1d2f1"),
        EE_TC1D2O2("ee_tc1d2o2"),
        EE_TC1D2F2("ee_tc1d2f2"),
        EE_TC1D2O3("ee_tc1d2o3"),
        EE_TC1D2F3("ee_tc1d2f3"),
        EE_TC1D3O1("ee_tc1d3o1"),
        EE_TC1D3F1("ee_tc1d3f1"),
        EE_TC1D3O2("ee_tc1d3o2"),
        EE_TC1D3F2("ee_tc1d3f2"),
        EE_TC1D3O3("ee_tc1d3o3"),
        EE_TC1D3F3("ee_tc1d3f3"),
        EE_TC1D4O1("ee_tc1d4o1"),
        EE_TC1D4F1("ee_tc1d4f1"),
        EE_TC1D4O2("ee_tc1d4o2"),
        EE_TC1D4F2("ee_tc1d4f2"),
        EE_TC1D4O3("ee_tc1d4o3"),
        EE_TC1D4F3("ee_tc1d4f3"),
        EE_TC1D5O1("ee_tc1d5o1"),
        EE_TC1D5F1("ee_tc1d5f1"),
        EE_TC1D5O2("ee_tc1d5o2"),
        EE_TC1D5F2("ee_tc1d5f2"),
        EE_TC1D5O3("ee_tc1d5o3"),
        EE_TC1D5F3("ee_tc1d5f3"),
        EE_TC1D6O1("ee_tc1d6o1"),
        EE_TC1D6F1("ee_tc1d6f1"),
        EE_TC1D6O2("ee_tc1d6o2"),
        EE_TC1D6F2("ee_tc1d6f2"),
        EE_TC1D6O3("ee_tc1d6o3"),
        EE_TC1D6F3("ee_tc1d6f3"),
        EE_TC1D7O1("ee_tc1d7o1"),
        EE_TC1D7F1("ee_tc1d7f1"),
        EE_TC1D7O2("ee_tc1d7o2"),
        EE_TC1D7F2("ee_tc1d7f2"),
        EE_TC1D7O3("ee_tc1d7o3"),
        EE_TC1D7F3("ee_tc1d7f3"),
        EE_TC2D1O1("ee_tc2d1o1"),
        EE_TC2D1F1("ee_tc2d1f1"),
        EE_TC2D2O1("ee_tc2d2o1"),
        EE_TC2D2F1("ee_tc2d2f1"),
        EE_TC2D3O1("ee_tc2d3o1"),
        EE_TC2D3F1("ee_tc2d3f1"),
        EE_TC2D4O1("ee_tc2d4o1"),
        EE_TC2D4F1("ee_tc2d4f1"),
        EE_TC2D5O1("ee_tc2d5o1"),
        EE_TC2D5F1("ee_tc2d5f1"),
        EE_TC2D6O1("ee_tc2d6o1"),
        EE_TC2D6F1("ee_tc2d6f1"),
        EE_TC2D7O1("ee_tc2d7o1"),
        EE_TC2D7F1("ee_tc2d7f1"),
        EE_M_CTRL("ee_m_ctrl"),
        EE_M_AFR("ee_m_afr"),
        EE_M_BYP("ee_m_byp"),
        EE_T_IN("ee_t_in"),
        EE_T_OUT("ee_t_out"),
        EE_FLIFE("ee_flife"),
        EE_BTN_EN("ee_btn_en"),
        EE_PHT_EN("ee_pht_en"),
        SET_RTC("set_rtc");

        private String name;

        Param(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * MagnaDeviceMatcher sets this value as the device type of each DeviceInfo it emits.
     */
    public static final String TYPE = "va:ka:";
    private static final String TAG = "MagnaDevice";

    /**
     * Cache of the last known value per parameter, seeded with Integer 0 for every Param.
     * Broadcasts and get responses overwrite entries. setParam never touches this map, so getParam
     * keeps returning the old value until the device reports the new one.
     */
    private Map<String, Object> mParams = new ConcurrentHashMap<>();
    /**
     * Values staged by setParam. They are kept until a publish of them gets a response or discardParams
     * runs; a later set of the same name replaces the earlier one.
     */
    private Map<String, Object> mUpdatedParams = new ConcurrentHashMap<>();

    public MagnaDevice(Context context, String deviceId, String localIp, int localPort, String mac, String pin) {
        // The service built from the connection arguments goes to the superclass, and this class
        // then reads it back as mService along with mDeviceId.
        super(deviceId, new MagnaService(context, localIp, localPort, mac, pin));

        // Every name starts at 0. Before any data arrives, getParam on a known name therefore
        // returns 0 rather than "", and getParam(name, String.class) throws ClassCastException.
        for (Param param : Param.values()) {
            mParams.put(param.getName(), 0);
        }
    }

    @Override
    public Observable<Void> connect() {
        // The broadcast listener and the two subscribe requests are set up inside doOnNext. They
        // start only after the service connect emits and run again on each further emission, while
        // the caller still receives the connect value unchanged.
        return mService.connect().doOnNext(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                subscribeToBroadcasts();
                initialSubscribeRequest();
            }
        });
    }

    @Override
    public Observable<Void> connectionState() {
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public Observable<Void> disconnect() {
        return mService.disconnect().doOnNext(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {

            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Subscription
    //----------------------------------------------------------------------------------------------

    private void subscribeToBroadcasts() {
        // Called from connect. Together with updateParams it is one of the two writers of mParams,
        // and this one reacts to data the device pushes rather than to a request.
        MagnaSubscriptionPub subscriptionPub = new MagnaSubscriptionPub();
        // Each broadcast is merged into mParams: known keys are overwritten with whatever non-null
        // value arrives, and null values and unknown keys are skipped.
        mService.subscription(subscriptionPub).subscribe(new Action1<MagnaBroadcastPub>() {
            @Override
            public void call(MagnaBroadcastPub broadcast) {
                // Example: a broadcast {ee_hand: 1, foo: 2, ee_osct: null} sets ee_hand to 1,
                // ignores foo, and leaves ee_osct as it was.
                for (Map.Entry<String, Object> entry : broadcast.d.entrySet()) {
                    if (mParams.containsKey(entry.getKey()) && entry.getValue() != null) {
                        mParams.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }, new Action0() {
            @Override
            public void call() {

            }
        });
    }

    /**
     * Topics are built as the device id plus "/rd" and "/ee". Both requests are fire-and-forget,
     * so their responses and errors never reach the caller of connect.
     */
    private void initialSubscribeRequest() {
        MagnaRequestSubscribe requestSub = new MagnaRequestSubscribe(mDeviceId + "/rd");
        mService.request(requestSub).subscribe(new Action1<MagnaResponseSubscribe>() {
            @Override
            public void call(MagnaResponseSubscribe magnaResponseSubscribe) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }, new Action0() {
            @Override
            public void call() {

            }
        });

        // This is the same ee topic that updateParams reads and programParams publishes to.
        requestSub = new MagnaRequestSubscribe(mDeviceId + "/ee");
        mService.request(requestSub).subscribe(new Action1<MagnaResponseSubscribe>() {
            @Override
            public void call(MagnaResponseSubscribe magnaResponseSubscribe) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }, new Action0() {
            @Override
            public void call() {

            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Params
    //----------------------------------------------------------------------------------------------

    @Override
    public Object getParam(String param) {
        // Unknown names and null values both give "", so callers cannot tell them apart. A known
        // name gives whatever object was last stored, for example Integer 0 right after
        // construction.
        return (mParams.containsKey(param) && mParams.get(param) != null) ? mParams.get(param) : "";
    }

    @Override
    public <T> T getParam(String param, Class<T> clazz) {
        // clazz.cast does no conversion: a value stored as Integer and read with Long.class throws
        // ClassCastException, while an unknown name gives null.
        return (mParams.containsKey(param) && mParams.get(param) != null) ?
                clazz.cast(mParams.get(param)) : null;
    }

    @Override
    public void setParam(String param, Object value) {
        // Names that are not Param strings are dropped silently. A staged value is sent only by
        // programParams and is not visible through getParam.
        if(mParams.containsKey(param)) {
            mUpdatedParams.put(param, value);
        }
    }

    @Override
    public Observable<Void> updateParam(String param) {
        // Delegates to updateParams, so the whole ee group is fetched and every known key in the
        // reply is merged, whatever name is passed.
        return updateParams();
    }

    @Override
    public Observable<Void> updateParams() {
        // Each response's r map is merged into mParams, keeping only keys already present. Each
        // emission is then mapped to null, so callers learn only that a refresh finished.
        MagnaRequestGet requestGet = new MagnaRequestGet(mDeviceId + "/ee");

        return mService.request(requestGet).doOnNext(new Action1<MagnaResponseGet>() {
            @Override
            public void call(MagnaResponseGet response) {
                for (Map.Entry<String, Object> entry : response.r.entrySet()) {
                    if (mParams.containsKey(entry.getKey())) {
                        mParams.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }).map(new Func1<MagnaResponseGet, Void>() {
            @Override
            public Void call(MagnaResponseGet response) {
                return null;
            }
        });
    }

    @Override
    public Observable<Void> programParams() {
        if (!mUpdatedParams.isEmpty()) {
            // The copy fixes which values this publish carries. setParam calls made while the
            // request is pending still land in mUpdatedParams, but not in sentParams.
            final Map<String, Object> sentParams = new HashMap<>(mUpdatedParams);
            // The whole staged map goes out as one JSON object, e.g. {"ee_hand":1,"ee_osct":30}
            // when two names are staged.
            JSONObject jsonObject = new JSONObject(sentParams);
            MagnaRequestPublish requestPublish = new MagnaRequestPublish(mDeviceId + "/ee",
                    jsonObject, 0.0, new ArrayList<>());

            return mService.request(requestPublish).doOnNext(new Action1<MagnaResponsePublish>() {
                @Override
                public void call(MagnaResponsePublish responsePublish) {
                    // Sent values are cleared only after a response arrives, unless staged again
                    // with another value meanwhile. On error they stay staged and a later call
                    // sends them again. mParams is not updated here.
                    for (Map.Entry<String, Object> entry : sentParams.entrySet()) {
                        ((ConcurrentHashMap<String, Object>) mUpdatedParams).remove(entry.getKey(), entry.getValue());
                    }
                }
            }).map(new Func1<MagnaResponsePublish, Void>() {
                @Override
                public Void call(MagnaResponsePublish responsePublish) {
                    return null;
                }
            });
        } else {
            // With nothing staged, no request is made. The caller still gets one null value and
            // completion on the io scheduler, so both branches look alike to subscribers.
            return Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io());
        }
    }

    @Override
    public void discardParams() {
        // Drops every staged value but leaves mParams as it is, so getParam still shows the last
        // values the device reported.
        mUpdatedParams.clear();
    }

    //----------------------------------------------------------------------------------------------
    // Config
    //----------------------------------------------------------------------------------------------

    @Override
    public Observable<Void> writeConfig(String config, String value) {
        MagnaRequestConfigSet requestConfigSet = new MagnaRequestConfigSet(config, value);
        // The response content is discarded: callers get one null per response, and service errors
        // pass through unchanged.
        return mService.request(requestConfigSet).map(new Func1<MagnaResponseConfigSet, Void>() {
            @Override
            public Void call(MagnaResponseConfigSet magnaResponseConfigSet) {
                return null;
            }
        });
    }

    @Override
    public Observable<String> readConfig(String config) {
        MagnaRequestConfigGet requestConfigGet = new MagnaRequestConfigGet(config);
        return mService.request(requestConfigGet).map(new Func1<MagnaResponseConfigGet, String>() {
            @Override
            public String call(MagnaResponseConfigGet magnaResponseConfigGet) {
                // The r field of each config response is returned as is.
                return magnaResponseConfigGet.r;
            }
        });
    }

}
