/*
 * Serializable holder for a reader session's settings, identity fields, server details and
 * request/result JSON, filled through setters, many of which return this so calls can be chained.
 * Most string fields start as empty strings, so unset values read as "" rather than null. The
 * Android Context is transient and has to be set again with setContext after deserialization
 * before readAuthToken can read anything. getCards and getTags return the stored lists themselves,
 * so changes made through them change this config.
 */
package com.renletro.reader;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReaderConfig implements Serializable {
    private int openMode = 1;
    private boolean autoClose = true;
    private String title = "";
    private String hint = "";
    private String prompt = "";
    private String cardKey = "";
    private String hostAddress = "";
    private String mac = "";
    private String sessionToken = "";
    private String region = "";
    private String sessionKey = "";
    private String cardType = "";
    private String authCode = "";
    private int retryCount = 0;
    /**
     * Six slots addressed by index through setRegister and getRegister; clearRegisters sets each
     * back to 0.
     */
    private int[] registers = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Defaults returned by getLibraryVersion and getApiVersion.
     */
    private String libraryVersion = "4.01.05_20_release";
    private String apiVersion = "4.0";
    private boolean verbose = false;
    /**
     * ServerInfo lists; addTag keeps tags ordered newest first.
     */
    private List<ServerInfo> cards = new ArrayList();
    private List<ServerInfo> tags = new ArrayList();
    private Map<String, String> extras = new HashMap();
    private String cardId = "";
    private String uid = "";
    private String atr = "";
    private String ticket = "";
    private String challenge = "";
    private String protocolName = "";
    private boolean enabled = true;
    private String extra = "";
    /**
     * requestJson and resultJson stay null until their setters are called.
     */
    private JSONObject requestJson = null;
    private String displayName = "";
    private String responseCode = "";
    private String errorMessage = "";
    private boolean finished = false;
    private JSONObject resultJson = null;
    private String filePath = "";
    /**
     * readerSerial, readerType, label, model, firmwareVersion, name and password have no
     * initializer, so they read as null (or 0) until set.
     */
    private String readerSerial;
    private int readerType;
    private String label;
    private String model;
    private String firmwareVersion;
    private String firmwareName = "";
    private String serverUrl = "";
    private String token = "";
    private String user = "";
    private String host = "";
    private String name;
    private String cardNumber = "";
    private String cardData = "";
    private String password;
    /**
     * Not serialized; after deserialization it is null until setContext is called again, and until
     * then readAuthToken returns null.
     */
    private transient Context context = null;

    public JSONObject getResultJson() {
        return this.resultJson;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getFirmwareName() {
        return this.firmwareName;
    }

    public void setCardData(String cardData) {
        this.cardData = cardData;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public String getToken() {
        return this.token;
    }

    public String getUser() {
        return this.user;
    }

    public String getHost() {
        return this.host;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void clearRegisters() {
        for(int i = 0; i < this.registers.length; ++i) {
            this.registers[i] = 0;
        }

    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    public String getCardData() {
        return this.cardData;
    }

    /**
     * Reads the AUTH_TOKEN asset line by line and ends every line with a newline, so a one-line
     * asset "abc" yields "abc\n". Returns null when no context is set or the asset cannot be
     * opened or read, logging only an info message.
     */
    public String readAuthToken() {
        String res = null;
        if (this.context != null) {
            try {
                InputStream in = this.context.getAssets().open("AUTH_TOKEN");
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuffer sb = new StringBuffer("");

                String line;
                while((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }

                reader.close();
                inputStreamReader.close();
                in.close();
                res = sb.toString();
            } catch (Exception e) {
                Logger.logInfo("无令牌文件");
            }
        }

        return res;
    }

    public ReaderConfig setOpenMode(int openMode) {
        this.openMode = openMode;
        return this;
    }

    public ReaderConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Puts the tag at the front unless an equal tag is already present. For example, [A, B]
     * becomes [C, A, B] after addTag(C), while addTag(A) leaves it unchanged.
     */
    public ReaderConfig addTag(ServerInfo tag) {
        if (!this.tags.contains(tag)) {
            // The new order is built in a temporary list and copied back into the same list
            // object, so references taken earlier from getTags see the change.
            if (!this.tags.isEmpty() && this.tags.size() > 0) {
                List<ServerInfo> list = new ArrayList();
                list.add(tag);

                int i;
                for(i = 0; i < this.tags.size(); ++i) {
                    list.add(this.tags.get(i));
                }

                this.tags.clear();

                for (ServerInfo node : list) {
                    this.tags.add(node);
                }
            } else {
                this.tags.add(tag);
            }
        }

        return this;
    }

    public ReaderConfig setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ReaderConfig setRequestJson(JSONObject json) {
        this.requestJson = json;
        return this;
    }

    public ReaderConfig setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * index must be 0 to 5; anything else throws ArrayIndexOutOfBoundsException, as in
     * getRegister.
     */
    public void setRegister(int index, int value) {
        this.registers[index] = value;
    }

    public ReaderConfig setReaderType(int type) {
        this.readerType = type;
        return this;
    }

    public ReaderConfig setLabel(String label) {
        this.label = label;
        return this;
    }

    public ReaderConfig setResultJson(JSONObject json) {
        this.resultJson = json;
        return this;
    }

    public ReaderConfig setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
        return this;
    }

    public String getLibraryVersion() {
        return this.libraryVersion;
    }

    public ReaderConfig setRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    public ReaderConfig setModel(String model) {
        this.model = model;
        return this;
    }

    public ReaderConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public int getRegister(int index) {
        return this.registers[index];
    }

    public ReaderConfig setFirmwareVersion(String version) {
        this.firmwareVersion = version;
        return this;
    }

    public String getLabel() {
        return this.label;
    }

    public ReaderConfig setReaderSerial(String readerSerial) {
        this.readerSerial = readerSerial;
        return this;
    }

    /**
     * Falls back to displayName while model is null, so with no model set it returns "" unless a
     * display name was given.
     */
    public String getModel() {
        return this.model == null ? this.displayName : this.model;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setCardKey(String cardKey) {
        this.cardKey = cardKey;
    }

    public int getOpenMode() {
        return this.openMode;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isVerbose() {
        return this.verbose;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<ServerInfo> getCards() {
        return this.cards;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public ReaderConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    /**
     * Empties the list in place, which callers holding it from getTags also see.
     */
    public void clearTags() {
        this.tags.clear();
    }

    /**
     * Live list; addTag and clearTags change what earlier callers see.
     */
    public List<ServerInfo> getTags() {
        return this.tags;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getReaderSerial() {
        return this.readerSerial;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getRegion() {
        return this.region;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getCardId() {
        return this.cardId;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getUid() {
        return this.uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAtr() {
        return this.atr;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    public ReaderConfig setProtocolName(String protocolName) {
        this.protocolName = protocolName;
        return this;
    }

    public String getProtocolName() {
        return this.protocolName;
    }

    public ReaderConfig setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ReaderConfig setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getExtra() {
        return this.extra;
    }

    public ReaderConfig setResponseCode(String code) {
        this.responseCode = code;
        return this;
    }

    public JSONObject getRequestJson() {
        return this.requestJson;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getResponseCode() {
        return this.responseCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Shows name when it has non-whitespace text, otherwise label, which is null until setLabel is
     * called.
     */
    @Override
    public String toString() {
        return this.name != null && this.name.trim().length() != 0 ? this.name : this.label;
    }

}
