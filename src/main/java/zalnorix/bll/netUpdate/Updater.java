/*
 * Runs one update session against the update host. A hello request comes first; only if it
 * succeeds do the numbered updates requests follow, each returning action phases that are applied
 * in order, and then a goodbye request. NUNotificationCenter announces each stage, and observers
 * read the session through the notification parameters. Each HTTP request runs on its own thread
 * while the caller polls about every 300 ms and passes cancellation on. The volatile cancel and
 * suspend flags let other threads stop or pause the session. Dry-run mode sends the requests but
 * performs no phases.
 */
package zalnorix.bll.netUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.Parser.HelloResponse;
import zalnorix.bll.netUpdate.Parser.ProtocolParser;
import zalnorix.bll.netUpdate.Parser.UpdatesResponse;
import zalnorix.bll.netUpdate.requests.GoodbyeRequest;
import zalnorix.bll.netUpdate.requests.HelloRequest;
import zalnorix.bll.netUpdate.requests.UpdateRequest;

public class Updater {
    private String updateId;
    private String logFile;
    /**
     * Checked at the start of every stage. Nothing in this class resets it, so a cancelled
     * instance stays cancelled.
     */
    private volatile boolean isCansel = false;
    /**
     * Only consulted before a phase that has downloads; while true, that phase waits, polling once
     * per second.
     */
    private volatile boolean isSuspended = false;
    private boolean isDryRun;
    /**
     * Maps a set name, such as "url-properties", to that set's key/value pairs.
     */
    private Map<String, Map<String, String>> properties = new HashMap<String, Map<String, String>>();
    /**
     * Errors gathered across all stages. If any exist, goodbye sends the log-file form and
     * makeUpdate announces NUNotificationUpdateError.
     */
    private ArrayList<Exception> updateErrors = new ArrayList<Exception>();
    /**
     * Remembered so cancel can stop the phase that is currently running.
     */
    private ActionPhase curentActionPhase;

    /**
     * Sets dry-run permanently on this instance, then sends only hello and goodbye, with no
     * updates loop and no session start or end notifications.
     */
    public void sendFirstTimeReqest() {
        this.setIsDryRun(true);

        if (this.sendHelloRequest()) {
            this.sendGoodbyeRequest();
        }
    }


    public void makeUpdate() {
        if (isCansel)
            return;

        NotificationParam param = new NotificationParam();
        param.obj = this;
        NUNotificationCenter.SendNotification(Notifications.NUNotificationNetupdateStarting, param);
        if (this.sendHelloRequest()) {
            this.updates();
            this.sendGoodbyeRequest();
        }
        // Collected errors are not announced after a cancel.
        if (!isCansel && updateErrors.size() > 0) {
            param.userInfo = new HashMap<>();
            param.userInfo.put("errors", updateErrors);
            NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdateError, param);
        }
        // Replaces userInfo, so listeners of the ending notification see only isDryRun, not the
        // error list.
        param.userInfo = new HashMap<>();
        param.userInfo.put("isDryRun", this.isDryRun);
        NUNotificationCenter.SendNotification(Notifications.NUNotificationNetupdateEnding, param);
    }


    /**
     * Returns true only if the request produced no errors and the response parsed. The request XML
     * and the raw response are saved when those options are on.
     */
    private boolean sendHelloRequest() {
        if(isCansel)
            return false;

        NotificationParam param = new NotificationParam();
        param.obj = this;
        NUNotificationCenter.SendNotification(Notifications.NUNotificationHelloStarting, param);
        HelloRequest payload = new HelloRequest();
        payload.isDryRun = isDryRun;
        UpdateEnvironment.getSharedUpdateEnvironment().saveXMLRequest(payload);

        NetupdateRequest request = peformRequest("hello", null, payload.xmlData(), null, Notifications.NUNotificationHelloRequest);
        boolean isOk = true;
        if (request.getErrors().size() > 0) {
            this.addErrors(request.getErrors());
            isOk = false;
        } else {
            UpdateEnvironment.getSharedUpdateEnvironment().saveXMLResponse(request.getResponseData());
            ProtocolParser response = new HelloResponse(request.getResponseData(), this);
            try {
                if (!response.Parse()) {
                    this.addError(response.getParserError());
                    isOk = false;
                }
            } catch (Exception e) {
                // A parse exception raised after cancellation is not recorded as an error, but
                // hello still reports failure.
                if (!isCansel)
                    this.addError(e);
                isOk = false;
            }

        }
        NUNotificationCenter.SendNotification(Notifications.NUNotificationHelloEnding, param);
        return isOk;
    }

    /**
     * Sequence ids run 1, 2, 3 and so on. Looping stops on the first request or parse error, or
     * when a response carries no phases. For example, responses with 2, 1 and then 0 phases mean
     * three requests.
     */
    private void updates() {
        if (isCansel)
            return;
        NotificationParam param = new NotificationParam();
        param.obj = this;
        NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdatesStarting, param);
        int sequenceNumber = 1;
        boolean done = false;
        boolean hadError = false;
        while (!done) {
            // Leaving here on cancel skips the SingleUpdateEnding and UpdatesEnding notifications.
            if (isCansel)
                return;
            param.userInfo = new HashMap<String, Object>();
            param.userInfo.put("sequence-id", Integer.toString(sequenceNumber));
            NUNotificationCenter.SendNotification(Notifications.NUNotificationSingleUpdateStarting, param);
            UpdateRequest payload = new UpdateRequest(sequenceNumber, this.updateId);
            sequenceNumber++;
            payload.isDryRun = isDryRun;
            UpdateEnvironment.getSharedUpdateEnvironment().saveXMLRequest(payload);
            NetupdateRequest request = peformRequest("updates", null, payload.xmlData(), null, Notifications.NUNotificationUpdatesRequest);
            if (request.getErrors().size() > 0) {
                this.addErrors(request.getErrors());
                done = true;
                hadError = done;
            } else {
                UpdateEnvironment.getSharedUpdateEnvironment().saveXMLResponse(request.getResponseData());
                UpdatesResponse response = new UpdatesResponse(request.getResponseData(), this);
                try {
                    if (response.Parse()) {
                        for (ActionPhase phase : response.getActionPhases()) {

                            // Stored before the phase runs so that a concurrent cancel can reach
                            // it.
                            curentActionPhase = phase;
                            this.update(phase);
                        }
                        // If there are no more action phases do not send any more requests
                        if (response.getActionPhases().size() == 0) {
                            done = true;
                        } else {
                            done = false;
                        }
                    } else {
                        done = true;
                        hadError = done;
                        this.addError(response.getParserError());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    done = true;
                    hadError = done;
                    this.addError(e);
                }
            }
            NUNotificationCenter.SendNotification(Notifications.NUNotificationSingleUpdateEnding, param);
        }
        param.userInfo = new HashMap<String, Object>();
        param.userInfo.put("isError", hadError);
        param.userInfo.put("isDryRun", isDryRun);
        NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdatesEnding, param);

    }

    /**
     * With errors recorded, the goodbye payload is built with logFile and uploaded from its
     * xmlPath file; otherwise the in-memory XML bytes are sent.
     */
    private void sendGoodbyeRequest() {
        if (isCansel)
            return;

        NotificationParam param = new NotificationParam();
        param.obj = this;
        NUNotificationCenter.SendNotification(Notifications.NUNotificationGoodbyeStarting, param);
        GoodbyeRequest payload;
        byte[] data = null;
        String dataFile = null;
        if (updateErrors.size() > 0) {
            payload = new GoodbyeRequest(this.updateId, this.logFile);
            payload.isDryRun = isDryRun;
            dataFile = payload.xmlPath();
        } else {
            payload = new GoodbyeRequest(this.updateId);
            payload.isDryRun = isDryRun;
            data = payload.xmlData();
        }
        UpdateEnvironment.getSharedUpdateEnvironment().saveXMLRequest(payload);
        NetupdateRequest request = peformRequest("goodbye", null, data, dataFile, Notifications.NUNotificationGoodbyeRequest);
        // The update token advances only when goodbye completes with no request errors.
        if (request.getErrors().size() == 0)
            Device.incrementUpdateToken();

        NUNotificationCenter.SendNotification(Notifications.NUNotificationGoodbyeEnding, param);


    }


    /**
     * Sorts the phase's actions, then announces the count. For a real run that has downloads, it
     * waits out any suspension first. If cancelled during that wait, it cancels the phase and
     * returns without ActionPhaseEnding.
     */
    private void update(ActionPhase phase) {
        if (isCansel)
            return;
        phase.setIsDryRun(this.isDryRun);
        NotificationParam param = new NotificationParam();
        param.obj = this;
        phase.OrderingActions();
        param.name = phase.name;
        param.userInfo = new HashMap<String, Object>();
        param.userInfo.put("phase", phase);
        param.userInfo.put("isDryRun", isDryRun);
        NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdatesCount, param);
        if (!isDryRun && phase.getActionsDownload().size() > 0) {
            while (isSuspended) {
                try {
                    Thread.sleep(1000);
                    if (isCansel) {
                        phase.setCancel();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            NUNotificationCenter.SendNotification(Notifications.NUNotificationActionPhaseStarting, param);

        }

        if (!isDryRun) {
            phase.performWithUpdater(this);
        }
        // Cleared so listeners of ActionPhaseEnding get no phase or dry-run data.
        param.userInfo = null;
        NUNotificationCenter.SendNotification(Notifications.NUNotificationActionPhaseEnding, param);

    }


    public void setIsDryRun(boolean isDryRun) {
        this.isDryRun = isDryRun;
    }

    public boolean isDryRun() {
        return isDryRun;
    }

    public static String urlProperlySet() {
        return "url-properties";
    }

    public static String textProperlySet() {
        return "text-properties";
    }

    /**
     * Returns null if the set or the key is missing; a missing set raises an exception here, which
     * is caught.
     */
    public synchronized String propertyForKeyInSet(String key, String set) {
        String value = null;
        try {
            value = this.properties.get(set).get(key);

        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Creates the named set on first use; the new value then replaces any earlier one under the
     * same key.
     */
    public synchronized void setPropertyForKeyInSet(String prop, String key, String set) {
        if (!this.properties.containsKey(set)) {
            this.properties.put(set, new HashMap<String, String>());
        }
        // Remove the previous object with the same key if we have it.
        if (this.properties.get(set).containsKey(key)) {
            this.properties.get(set).remove(key);
        }
        this.properties.get(set).put(key, prop);

    }

    /**
     * With data present, the bytes are uploaded; otherwise dataFile is uploaded. Because wait
     * releases this object's lock, other synchronized methods can run during the poll. A cancel
     * seen at any poll is forwarded to the request until its thread ends.
     */
    private synchronized NetupdateRequest peformRequest(String action, Map<String, String> parameters, byte[] data, String dataFile, String notificationName) {
        NetupdateRequest request = new NetupdateRequest(UpdateProfile.getSharedUpdateProfile(), action, parameters);

        if (data != null) {
            request.uploadData(data);
        } else {
            request.uploadFile(dataFile);
        }
        NotificationParam param = new NotificationParam();
        param.userInfo = new HashMap<String, Object>();
        param.userInfo.put("netupdateRequest", request);
        param.obj = this;
        NUNotificationCenter.SendNotification(notificationName, param);

        Thread requestThread = new Thread(request, "requestThread");

        requestThread.start();
        while (requestThread.isAlive()) {
            try {
                this.wait(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isCansel) {
                request.cancel();
            }
        }
        return request;
    }


    /**
     * The cancelled notification goes out before the flag is set. The phase is cancelled on a
     * separate thread, so the caller is not held up by it.
     */
    public void cancel() {
        NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdateCancelled, null);
        isCansel = true;
        if(curentActionPhase != null) {
            Thread cancelPhaseThread = new Thread(){
                @Override
                public void run() {
                    curentActionPhase.setCancel();
                }
            };
            cancelPhaseThread.start();
        }
    }

    public void observeValueForKeyPathofObjectChangeContext(String keyPath, Object object, Map<String, String> change, Object context) {
    }

    private synchronized void addErrors(ArrayList<Exception> errors) {
        if (errors.size() == 0)
            return;

        this.updateErrors.addAll(errors);
    }

    /**
     * Null errors are dropped, so a parser that reports no error adds nothing.
     */
    private void addError(Exception error) {
        if (error != null) {
            ArrayList<Exception> temp = new ArrayList<Exception>();
            temp.add(error);
            this.addErrors(temp);
        }
    }


    public String getUpdateId() {
        return updateId;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }

    public boolean isSuspended() {
        return isSuspended;
    }

    public ActionPhase getCurentActionPhase() {
        return curentActionPhase;
    }

    public void setSuspended(boolean isSuspended) {
        this.isSuspended = isSuspended;
    }


}
