/*
 * Hosts a PDF viewer activity that draws the document in a GL view and writes edits back into it:
 * annotations (text, sound, handwriting, vector strokes), images, form field values, seals and
 * digital signatures. Edits go through pdfEditManager, which some methods create on first use and
 * others rebuild on every call from the intent and controller. Screen points become page units
 * through getInsertXY or getInsertXYForSinglePage; these also set the shared insertPageNo,
 * actWidth, actHeight and rotate that later insert calls read, so a conversion must run before the
 * insert that uses it. Overlay views (frames, the delete button, the locate-signature frame, the
 * thumbnail strip) go into overlayContainer, which exists only after initPDFView. Worker threads
 * for signing, erasing and thumbnails report back to the UI thread through numeric ActivityHandler
 * message codes, and many settings are static, so every instance shares them.
 */
package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almetix.commonrequestauthority.AppRegister;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.common.settings.types.ToastPosition;
import com.almetix.iapppdf.company.common.CrashHandler;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.KGSealInfo;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.emdev.ui.gl.GLConfiguration;
import com.almetix.iapppdf.emdev.ui.uimanager.IUIManager;
import com.almetix.iapppdf.emdev.utils.LayoutUtils;
import com.almetix.iapppdf.emdev.utils.LengthUtils;
import com.almetix.iapppdf.ui.viewer.stubs.ViewStub;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.viewers.Mode;
import com.almetix.iapppdf.ui.viewer.viewers.SelectRectView;
import com.almetix.iapppdf.ui.viewer.views.AdjustableSizeEditText;
import com.almetix.iapppdf.ui.viewer.views.AreaView;
import com.almetix.iapppdf.ui.viewer.views.HorizontalScrollViewAdapter;
import com.almetix.iapppdf.ui.viewer.views.LocateSignatureView;
import com.almetix.iapppdf.ui.viewer.views.MyCombox;
import com.almetix.iapppdf.ui.viewer.views.MyHorizontalScrollView;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import android.graphics.Bitmap;
import android.widget.EditText;
import com.almetix.iapppdf.company.common.BitmapUtil;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.pdfservice.SignaturePosition;
import com.almetix.signature.commen.FileUtils;
import android.text.format.DateFormat;
import com.almetix.commonrequestauthority.KGSealAuth;
import com.almetix.pdfservice.KGSignature;
import com.almetix.signatureserver.SignatureInfo;
import java.io.IOException;
import java.util.Random;
import android.os.Build;
import android.os.Message;
import com.almetix.iapppdf.company.signature.DigSignCallBack;
import com.almetix.iappsignature.PFXUtil;
import com.almetix.iappsignature.SignatureTask;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.core.codec.OutlineLink;
import java.text.ParseException;
import java.util.List;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import com.almetix.iapppdf.company.imagecontrol.KGBase64;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import java.io.UnsupportedEncodingException;
import android.graphics.BitmapFactory;
import com.almetix.iapppdf.company.common.PDFPageToBMP;
import java.io.FileOutputStream;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.widget.TextView;
import com.almetix.iapppdf.common.cache.CacheManager;
import com.almetix.iapppdf.ui.viewer.views.MyPrintDocumentAdapter;
import com.almetix.pdfservice.Attachment;
import android.view.Gravity;
import com.almetix.iapppdf.company.cut.ImagePiece;
import com.almetix.iapppdf.company.cut.ImageSplitter;
import java.util.Iterator;
import android.view.View.OnClickListener;
import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {
	/**
	 * Per-document maps keyed by the native document handle. onCreateImpl recreates all five maps
	 * in this group empty, so entries from an earlier instance of the activity are dropped when a
	 * new one is created.
	 */
	public static Map<Long, HashMap<Integer, Integer>> docRatotes;
	public static Map<Long, HashMap<Integer,RectF>> docBounds;
	/**
	 * Page rotation in degrees, keyed by 1-based page number. updateCurrentPageMetrics and
	 * collectAnnotations unbox the value directly, so the entry for a page must exist before those
	 * methods run, or unboxing the missing value fails.
	 */
	public static HashMap<Integer, Integer> pageRatotes;
	/**
	 * Page bounds in page units, keyed by 1-based page number; width and height of an entry are
	 * copied into actWidth and actHeight by updateCurrentPageMetrics and collectAnnotations.
	 * clearDocumentInfo empties it together with docBounds.
	 */
	public static HashMap<Integer,RectF> pageBounds;
	/**
	 * Maps a document handle to a map of page handles. removeAnnotations makes sure an entry
	 * exists for the open document; closeDocument frees every page handle listed under a document
	 * and then drops that document's entry.
	 */
	public static Map<Long, HashMap<Integer, Long>> docHandles;
	/**
	 * Size of the page most recently looked up, in page units, shared by every coordinate
	 * conversion. getInsertXY, getInsertXYForSinglePage, both getScreenRectByDocumentRect
	 * overloads, collectAnnotations and the seal helpers overwrite it, so read it right after the
	 * call that set it for the page you mean.
	 */
	public static float actHeight;
	public static float actWidth;
	/**
	 * Rotation of the page most recently looked up. saveVectorHandwrite turns 90 into 270 and 270
	 * into 90 before passing it on and leaves the flipped value here; the eraser thread chooses
	 * its clipping formula from it.
	 */
	public static int rotate;
	/**
	 * Zoom captured by updateCurrentPageMetrics; area handwriting and located signatures divide
	 * their page-unit sizes by it. Several methods declare a local variable with the same name,
	 * which hides this field inside them.
	 */
	public static  float imagezoom;
	public static BookRotationType rotation;
	/**
	 * 版面偏移量
	 */
	public static int offset;
	/**
	 * Set to 0 on create. Annotation removal by type, photo insertion and eraser vector updates
	 * only proceed while it is 0, and on-demand thumbnail rendering stops when it is 1.
	 */
	public static int progressBarStatus;
	/**
	 * Output file chosen by ViewerHandler message 40; message 41 patches the signing result into
	 * this same file, so 41 only makes sense after 40 has run.
	 */
	public String savePath;
	/**
	 * Installed in onCreateImpl unless the launching intent carries NEEDCRASH set to true.
	 */
	public static CrashHandler crashHandler;
	/**
	 * 触屏交互控制标志<br/>
	 * true:暂停控制<br/>
	 * false:启用<br/>
	 */
	public static boolean touchEnable = true;
    /**
     * 单页打开方式是否循环页（如果为true,那么换颜色切换模式，如果为false,那么直接跳到第一页去）
     */
    public static boolean isCyclePage = true;
	public static boolean isSvnFile = false;
	/**
	 * Page step to take after a handwriting save in SINGLEH mode; message 2101 jumps by this many
	 * pages instead of refreshing and then resets it to 0.
	 */
	public static int goToPageDirection = 0;
	public static int imageQuality = 100;
	/**
	 * Set to 1 by the eraser thread when it processes an annotation, and reset to 0 by messages
	 * 2001 and 2004 once the erase result is handled.
	 */
	public static int delVertorFlag = 0;
	/**
	 * Set to 1 when doSaveHandwriteInfo starts writing, and reset to 0 by message 2102 when the
	 * handwriting insert fails.
	 */
	public static int insertVertorFlag = 0;

	/**
	 * PDF编辑器相关信息
	 */
	public String copyRight = "";

	/**
	 * Field name used by insertSignatureInField(path, scale) as the target for a scaled
	 * handwriting image.
	 */
	public String signatureField1 = "Signature1";
	public String signatureField2 = "Signature2";
	public String photo = "photo";
	/**
	 * True while the handwriting overlay opened by openHandwriteAnnotation is active;
	 * doCloseHandwriteInfo and message 2101 clear it.
	 */
	public boolean isLocked = false;
	/**
	 * Set by lockScreen only when it actually fixed the orientation. unLockScreen restores free
	 * rotation only when this is true and then clears it, so each unlock undoes at most one lock.
	 */
	public boolean canLockScreen = false;
	/**
	 * 签章模板的字段，默认值为"Signature2"
	 */
	public String field = signatureField2;
	
	/**
	 * 是否支持EbenT7模式
	 */
	public boolean isSupportEbenT7Mode = false;
	/**
	 * 当前设备是否易本的设备
	 */
	public boolean isEbenT9 = false;
	/**
	 * 是否使用易本提供的SDKAPI
	 */
	public boolean isUseEbenSDK = false;
	/**
	 * 是否插入了签章
	 */
	public boolean isVectorSign = false;

	public ArrayList<Annotation> annotationsList;
	/**
	 * 0-based index of the page that the last screen point was mapped to. getInsertXY and
	 * getInsertXYForSinglePage set it, and the insert, hit-test, form and selection methods read
	 * it afterwards, so map a point before using it.
	 */
	public int insertPageNo;
	/**
	 * Handle of the annotation found by the last hit test (getAnnotHandleByRect or hasField); -1
	 * means none. The delete button and doAddAnnotationRectOrSignEditView act on this handle.
	 */
	public long currAnnotation;
	public boolean isShowAnnotInfo;
	public int soundAnnotStyle = 0;
	public int insertPos = -100;
	public boolean zoomEnable = true;

	/**
	 * 批注功能的基类
	 */
	public PDFEditManager pdfEditManager;
	/**
	 * Called instead of the default toast when the user tries to edit, move or erase an annotation
	 * written by another author; used by doAddAnnotationRectOrSignEditView and message 2004.
	 */
	public interface DelDifUserListener {
		void onDel ();
	}
	/**
	 * 删除与批注时间不一样的用户批注接口类
	 */
	public DelDifUserListener delDifUserListener;
	/**
	 * 版面加载Loading文字
	 */
	public int msgLoadingStringId;

	/**
	 * 屏幕宽高
	 */
	public float screenWidth;
	/**
	 * Screen size in pixels read from DM in onCreateImpl together with screenWidth.
	 * showThumnailsView derives how many thumbnails fit from the width, and single-page area
	 * overlays are capped against the height.
	 */
	public float screenHeight;
	/**
	 * 添加缩放系数变量
	 */
	public static float densityCoefficient;
	/**
	 *异常监听
	 */
	public interface OnMuPdfExceptionListener{
		void onMuPdfPasswordException();
		void onMuPdfFileDamageException();
		void onMuPdfFileFormatException();
	}
	public OnMuPdfExceptionListener mupdfExceptionListener;
	/**
	 *添加批注监听
	 */
	public interface OnViewTouchAddAnnotListener {
		void onTouch(float x,float y);
	}

	public OnViewTouchAddAnnotListener viewTouchAddAnnotListener;

	/**
	 * 显示批注监听
	 */
	public interface OnViewTouchShowAnnotListener {
		void onTouchTextAnnot(Annotation annotation);
		void onTouchSoundAnnot(Annotation annotation);
	}
	public OnViewTouchShowAnnotListener viewTouchShowAnnotListener;

	/**
	 * Display metrics filled once in onCreateImpl; its density is reused for vector conversion and
	 * for the handwriting view's left margin.
	 */
	public static final DisplayMetrics DM = new DisplayMetrics();
	/**
	 * Static page layout mode. VSCROLL gives handwriting per-page bounds and, for one-page
	 * documents, shortens overlays to the page height; SINGLEH together with a nonzero
	 * goToPageDirection makes message 2101 jump pages instead of refreshing.
	 */
	public static PageViewMode pageViewMode = PageViewMode.VSCROLL;
	public static String anyoffice_username;
	/**
	 * Author name written into inserted annotations and compared with annotation authors to decide
	 * who may edit, move, erase or delete them; also sent in the save broadcast.
	 */
	public static String userName="admin";
	/**
	 * These three are filled from the first registration result, a comma-separated string:
	 * position 0 becomes licType, 1 companyName and 2 licTime; positions that are missing leave
	 * the field empty.
	 */
	public static String companyName = "";
	public static String licType = "";
	public static String licTime = "";
	/**
	 * Set back to Mode.Viewing whenever cancelSelect ends a text selection.
	 */
	public Mode mode = Mode.Viewing;
	/**
	 * 签名缓存路径
	 */
	public static String signaturePath =FILEDIR_PATH + "/tempsignatures/";
	/**
	 * PDF文件名
	 */
	public static String fileName;
	public static byte[] fileData;
	
	/**
	 * Armed insert tools. setAnnotOpeFalse clears isSound, isAnnotation and isFinger together, and
	 * each open*Annotation method then sets only its own, so at most one of them is true after
	 * such a call.
	 */
	public static boolean isSound = false;
	public static boolean isFinger = false;
	public static boolean isAnnotation = false;
	public static boolean insertAnnot = false;
	/**
	 * 是否可进行域编辑
	 */
	public static boolean isFieldEdit = false;
	/**
	 * 是否可进行域签章
	 */
	public static boolean isSignEdit = true;
	/**
	 * 是否可进行矢量编辑
	 */
	public static boolean isSaveVector = true;

	/**
	 * Key serial for this session. doAddSignatureRect only offers deletion when a signature's
	 * stored serial equals it or its decoded contact info contains it, and the digital-sign calls
	 * pass it through to the insert.
	 */
	protected String keySN;
	/**
	 * UI-thread handler that worker threads post results to; it holds the activity through a weak
	 * reference, and getHandler hands it out to callers.
	 */
	ActivityHandler messageHandler = new ActivityHandler(this);

    private static final String LOG_TAG = "IAppPDFActivity";
    public static boolean loadPDFReaderCache = true;

    private boolean isDrawing = false;
	private LayoutInflater inflater;
    private RelativeLayout containerLayout;
    private Button deleteButton;
    protected Context context;
    /**
     * Taken from the ONLYREAD intent extra. When true, the write paths show the read-only toast
     * and return without editing, and initPDFView skips the registration step.
     */
    private boolean readOnly = false;

	private OnPageChangeListener pageChangeListener = null;
	/**
	 * Set by doAddSignatureRect after a signature owned by keySN is selected. The delete button
	 * then passes pendingSignatureHandle to the signature listener instead of deleting
	 * currAnnotation, and clears this flag.
	 */
	private boolean isSignatureDeleteMode;
	/** 未去到签章对应的 handle 值, 主要相应删除按钮的单击事件 */
	private long pendingSignatureHandle;
	public OnTouchKGSignatureListener touchKGSignatureListener;
	/**
	 * Created in onCreateImpl; handles the certificate message 40 and the signing-result message
	 * 41 of the certificate signing flow.
	 */
	static ViewerHandler handler;

	public static String signature_server_url;

	/**
	 * 删除模式下, 点击签章的回调事件
	 */
	public interface OnSignatureListener {
		/** 回调函数, 主要做签章业务逻辑处理
		 */
		public void onDelete(boolean isSupportDelete, int isLocalsign);
		/**
		 * 点击签章删除按钮事件<br/>
		 * <br/>
		 * <font color="red">需求任意在该函数中删除签章实现</font>
		 * @param keySN
		 */
		void onClickDelBtn(String keySN, long signed_handle);
	}
	private OnSignatureListener signatureListener;
	
	/**
	 * Receives only the part of the page info before the first slash, sent by currentPageChanged
	 * when the page-in-title setting is on.
	 */
	public interface OnPageChangeListener{
		/**
		 * 当页面切换时查询页码
		 * @param pageNo 页码
		 */
		void onPageChange(String pageNo);
	};

	/**
	 * 当滑动到PDF顶端或者底端的时候
     */
	public interface OnScrollChangeListener {
		void onScrollToDocTop(); 
		void onScrollToDocBottom();
	}
	private OnScrollChangeListener scrollChangeListener;

	/**
	 * 擦除状态监听
	 */
	public interface OnEraseStateListener {
		void onEraseState();
	}
	private OnEraseStateListener eraseStateListener;

	/**
	 * iApp4相关的监听回调
	 */
	public OnLocalSignatureListener onLocalSignatureListener;
	public OnSynchronizationOptionListener synchronizationOptionListener;
	
	/**
	 * 同步操作监听
	 */
	public interface OnSynchronizationOptionListener{
		void onScroll(int swidth, int sheight);
		void onFling(float vx, float vy, Rect rect);
		void onScrollFinished(int swidth, int sheight, boolean canLockScreen);
		void onInsertTextAnnot(int pageno, String annotId,float pdf_leftX, float pdf_top, String content, String authorId, String authorName);
		void onInsertVectorAnnot(int pageno, String annotId,float pdf_leftXX, float pdf_top, float pdf_leftX, float pdf_bottom, String svgPath, String authorId, String authorName, boolean isCutVector);
		void onUpdateHandwriteAnnot(String id, int pageno, float pdf_leftX,float pdf_topY);
		void onUpdateTextAnnotContent(String id, String content);
		void onUpdataTextAnnotRect(String id, int pageno, float pdf_leftX,float pdf_topY);
		void onDeleteAnnot(String annotId);
		void onInsertHandwriteAnnot(int pageno,	String annotId, float pdf_leftX, float pdf_top,float actualWidth, float actualHeight, String svgPath,String authorId, String authorName, String fillStyle);
	}
	/**
	 * 本地添加电子签名监听
	 */
	public interface OnLocalSignatureListener{
		void onLocalSingatureFinish(String signatruePath, float left, float top, float right, float bottom, int pageNo);
	}

	/**
	 * 手写签章监听与签章验证监听
	 */
	public interface OnTouchKGSignatureListener{
		void onTouchKGSignature(int pageIndex, long handle);
	}
	public interface OnVerifyKGSignatureCompleteListener {
		/**
		 *
		 * @param result 是否坚定通过
		 * @param certInfo 验证结果详情信息 MS_RS_Algorithm_UnSuppported、MS_RS_DATA_NotFound
		 *                 MS_RS_CERT_Correct MS_RS_FileFormat_Err MS_RS_MUPDF_ERR
         */
		void onResult(boolean result, Map<String, String> certInfo);
	}
	public OnVerifyKGSignatureCompleteListener verifyKGSignatureCompleteListener;
	/**
	 * 防误触监听
	 */
	public interface  TouchReadOnlyListener{
		void onTouchBack();
	}
	public TouchReadOnlyListener touchReadOnlyListener;

	/**
	 * 页面长按监听
	 */
	public interface OnPageLongPressListener {
		boolean onPageLongPress(float x, float y);
	}
	public OnPageLongPressListener onPageLongPressListener;

	/**
	 * Starts as ViewStub.STUB in onCreateImpl and becomes a GLView in initPDFView. Many methods
	 * cast it to GLView, so they need initPDFView to have completed first.
	 */
	public IView view;

	public IAppPDFActivity() {
		super(false, 4, 64, 256, 1024, 4096);
	}

	@Override
    protected ViewerActivityController createController() {
        return new  ViewerActivityController(this);
    }
    /**
     * Resources and package name are cached in onCreateImpl so getResId can look up identifiers by
     * name later.
     */
    private Resources resources;
    private String packageName;
	public void setField (String field) {
		this.field = field;
	}
	public static String[] fonts = null;
	public void setFont (String[] fonts) {
		IAppPDFActivity.fonts = fonts;
	}

    /**
     * 增加印章mdp 地址
     */
	public void setSealInfo (KGSealInfo info) {
		// Appends without checking, so passing the same info twice stores it twice.
		sealInfos.add(info);
	}
	public ArrayList<KGSealInfo> getSealInfos () {
		return sealInfos;
	}

	private ArrayList<KGSealInfo> sealInfos = new ArrayList<KGSealInfo>();
    public String jsondata;//手写返回数据

	/**
	 * When true, doSaveHandwriteInfo always stores handwriting as a bitmap with timeStampText
	 * drawn on it, even where a vector save would otherwise be chosen.
	 */
	private boolean isTimeStamp = false;
	public void setNeedTimeStamp(boolean needTimeStamp) {
		this.isTimeStamp = needTimeStamp;
	}
	public boolean getNeedTimeStamp() {
		return isTimeStamp;
	}
	private String timeStampText;
	public void setTimeStampText(String timeStampText) {
		this.timeStampText = timeStampText;
	}
	public String getTimeStampText() {
		return timeStampText;
	}

	public void setLoadingText(int msgLoadingStringId){
		this.msgLoadingStringId = msgLoadingStringId;
	}
    /**
     * Sets up shared static maps, screen metrics, temporary folders, crash logging, the
     * certificate handler and the delete button. The PDF view itself is attached later by
     * initPDFView, so view stays a stub and overlayContainer stays null until then.
     */
    @SuppressLint("UseSparseArrays")
	@Override
    protected void onCreateImpl(Bundle savedInstanceState) {
		// The shared maps are recreated here so that nothing from a previously opened document
		// remains in them for this activity.
		pageRatotes = new HashMap<Integer, Integer>();
		docRatotes = new HashMap<Long, HashMap<Integer, Integer>>();
		pageBounds = new HashMap<Integer,RectF>();
		docBounds = new HashMap<Long,HashMap<Integer,RectF>>();
		docHandles = new HashMap<Long,HashMap<Integer,Long>>();
    	progressBarStatus=0;
		// Metrics are read before initDeleteLayout runs, because the delete button's top margin is
		// computed from densityCoefficient set here.
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		screenHeight = DM.heightPixels;
		screenWidth = DM.widthPixels;
		densityCoefficient = DM.density;
    	Log.v("tbz","screen denisity is "+DM.density +"screen width = " + (screenWidth) +", height = "+(screenHeight));
        context = this;
        resources = getResources();
        packageName = getPackageName();


        // Deletes each entry directly inside the iAppPDF folder under the app's files directory;
        // File.delete cannot remove a subfolder that still has content, so such folders stay.
        clearDirectory(getFilesDir()+"/iAppPDF");
        
        createTempDirectories();

        // Crash logging writes to the log folder under FILEDIR_PATH, which createTempDirectories
        // has just made sure exists.
        boolean needCrash = false;
        if(this.getIntent().hasExtra("NEEDCRASH")){
        	needCrash = this.getIntent().getBooleanExtra("NEEDCRASH", false);
        }
        if (!needCrash) {
            crashHandler = CrashHandler.getInstance();
            crashHandler.init(context, FILEDIR_PATH+"/log/","");
		}

        // The certificate handler is created on the thread running onCreateImpl, so its messages
        // are handled there.
        handler = new ViewerHandler();

		initDeleteLayout();


        // A stub stands in until initPDFView creates the real GL view.
        view = ViewStub.STUB;
		if(this.getIntent().hasExtra("ONLYREAD"))
		{
			readOnly = this.getIntent().getBooleanExtra("ONLYREAD", false);
		}
    }
	/**
	 * Attaches the GL page view and the text selection overlay to the given container, which
	 * becomes overlayContainer for every later overlay. Registration then runs unless read-only,
	 * and the overlay handwriting view is added when that mode is enabled, so the mode flags must
	 * be set before this call.
	 */
	public void initPDFView(ViewGroup containerView){
		//add pdf
		try {
			// Any Throwable from the GL check or the view setup is caught and only logged; in that
			// case view remains the stub and overlayContainer may remain null.
			GLConfiguration.checkConfiguration(); // 判断是否支持opengl

			view = new GLView(getController());
			LayoutUtils.fillInParent(containerView, view.getView());
			containerView.addView(view.getView());
			overlayContainer = containerView;
			selectRectView = new SelectRectView(context);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			overlayContainer.addView(selectRectView, ll);
		} catch (Throwable e) {
			Log.v("IAppPDFActivity","initPDFView method found error");
		}
		// Registration is skipped entirely in read-only mode.
		if (!readOnly) { // register
			checkRegistration();
		}
		initHandWriteView();
	}
	/**
	 * Builds the registration task against offLineAuthUrl with the user name as extra information;
	 * its result handler fills licType, companyName and licTime, and its dialog listener closes
	 * the dialog on exit.
	 */
	private void checkRegistration() {
		String extsInfo = "用户名:" + userName;
		final AppRegister appRegister = new AppRegister(context, copyRight, "1", "", extsInfo, "http://" + offLineAuthUrl + "/WebAppServer/server.do") {
			@Override
			protected void onPostExecute(SparseArray<String> result) {
				super.onPostExecute(result);
				// Example: a first result of "A,B,C" gives licType A, companyName B and licTime C;
				// "A" alone leaves companyName and licTime empty.
				String getcompanyname_value = result.valueAt(0);
				String[] getcompanyname_value_arr = getcompanyname_value.split(",");
				licType = getcompanyname_value_arr.length > 0 ? getcompanyname_value_arr[0] : "";
				companyName = getcompanyname_value_arr.length > 1 ? getcompanyname_value_arr[1] : "";
				licTime = getcompanyname_value_arr.length > 2 ? getcompanyname_value_arr[2] : "";
			}
		};

		appRegister.setDialogListener(new AppRegister.ProgressDialogListener() {
			@Override
			public void onExitDialog() {
				appRegister.closeDialog(IAppPDFActivity.this);
			}
		});
	}
	private HorizontalScrollViewAdapter thumnailAdapter;
	/**
	 * Range of page indices covered by the thumbnail strip; showThumnailsView sets it and the
	 * strip's item-change listener widens it one page at a time.
	 */
	private int firstThumnailIndex;
	private  int currentPageNo;
	/**
	 * Number of strips a side seal is cut into; doSavePerforationSideSeal repeats one full set of
	 * strips every this many pages.
	 */
	public int perforation_max_size = 5;
	private SelectRectView selectRectView;
	public MyRectView rectView;
	private RelativeLayout toolbarLayout;
	/**
	 * The container given to initPDFView; every overlay view in this class is added to and removed
	 * from it.
	 */
	private ViewGroup overlayContainer;
	private String lastFieldName;
	private String currentText = "";
	/**
	 * Registration server host, read from a system property and empty when the property is unset.
	 */
	public String offLineAuthUrl = System.getProperty("almetix.appregister.host", "");
	private AreaView areaView;
	private ImageView imageView;
	private PopupWindow popupWindow;
	private LinearLayout linearLayout;
	private String selectedText;
	private LinkedList<PageText> pageTexts;
	private Toast hintToast;
	private PDFHandWriteView handWriteView;
	private MyCombox combox;
	private float[] rectFloat = null;
	private float scaleFactor = 1.0F;
	
	/**
	 * 长点击批注的状态
	 *
	 */
	public enum LongTouchAnnotState {
		NONE,DELETE,SELECTTEXT
	}
	/**
	 * Long-press annotations start in DELETE mode.
	 */
	private LongTouchAnnotState longTouchAnnotMode = LongTouchAnnotState.DELETE;

	/**
	 * 长点击的监听
	 */
	public interface LongTouchAnnotListener {
		void onTouchBack(float x,float y); //x,y为长点击时x,y坐标
	}
	public LongTouchAnnotListener onLongTouchAnnotListener;
	
	/**
	 * Turned on when a selection-state listener is registered with setOnSelectStateListener.
	 */
	public boolean isLongTouchSelectState = false;
	/**
	 * 选中状态回调
	 */
	public interface SelectStateListener{
		void onSelectState(boolean isSelected);
	}
	public SelectStateListener onSelectStateListener;

	/**
	 * Frames shown by showDraggableNote (firstRectView) and showDraggableAnnot (dragRect); the
	 * delete button removes whichever of them exists.
	 */
	MyRectView firstRectView = null;
	MyRectView dragRect = null;
	
	/**
	 * 初始化删除布局
	 */
	private void initDeleteLayout(){
        // Builds the hidden full-size layer holding the delete button, 88 density units below the
        // top; the layer is added to overlayContainer only while an annotation or signature frame
        // is shown.
        containerLayout=new RelativeLayout(context);
        containerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		containerLayout.setVisibility(View.GONE);
        deleteButton=new Button(context);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (88 * densityCoefficient);
        deleteButton.setLayoutParams(params);
        deleteButton.setBackgroundColor(Color.BLUE);
        deleteButton.setText("删除");
        deleteButton.setTextColor(Color.WHITE);
        containerLayout.addView(deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // In signature delete mode the listener does the deletion using the pending
			    // signature handle and the flag is cleared; otherwise the selected annotation in
			    // currAnnotation is deleted directly and the whole document redrawn. In both cases
			    // the delete layer and both frames are taken off the overlay.
			    if (isSignatureDeleteMode) {
			        if (signatureListener != null) {
			            signatureListener.onClickDelBtn(keySN, pendingSignatureHandle);
                    }
                    isSignatureDeleteMode = false;
                } else {
                    pdfEditManager.deleteOneSignature(currAnnotation);
                    pdfEditManager.refreshDocument();
                }
				overlayContainer.removeView(containerLayout);
                if(null != firstRectView){
                    overlayContainer.removeView(firstRectView);
                }
				if(null != dragRect){
					overlayContainer.removeView(dragRect);
				}
			}
		});
    }

	/**
	 * 删除目录下的所有文件
	 */
	private void clearDirectory(String path) {
		// Deletes each direct child of the path; when the path does not exist nothing happens.
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * 创建临时文件目录
	 */
	private void createTempDirectories() {
		// Creates the working folders under FILEDIR_PATH (root, temppdf, tempsignatures,
		// tempsounds, tempphotos, log, commonsigns), leaving existing ones as they are;
		// signaturePath, the sound annotation path and the crash log point into these folders.
		File tempFiles = new File(FILEDIR_PATH);
		if (!tempFiles.exists()) {
			tempFiles.mkdirs();
		}
		File pdfFiles = new File(FILEDIR_PATH + "/temppdf");
		if (!pdfFiles.exists()) {
			pdfFiles.mkdirs();
		}
		File signatureFiles = new File(FILEDIR_PATH + "/tempsignatures");
		if (!signatureFiles.exists()) {
			signatureFiles.mkdirs();
		}
		File soundFiles = new File(FILEDIR_PATH + "/tempsounds");
		if (!soundFiles.exists()) {
			soundFiles.mkdirs();
		}
		File photoFiles = new File(FILEDIR_PATH + "/tempphotos");
		if (!photoFiles.exists()) {
			photoFiles.mkdirs();
		}
		File logFile = new File(FILEDIR_PATH + "/log");
		if (!logFile.exists()) {
			logFile.mkdirs();
		}
		File signFile = new File(FILEDIR_PATH + "/commonsigns");
		if (!signFile.exists()) {
			signFile.mkdirs();
		}
	}

	/**
	 * EbenT7模式下添加手写视图
	 */
	private void initHandWriteView() {
		// Only in overlay handwriting mode without the SDK flag: a full-size handwriting view is
		// laid over the page, shifted left by one density unit, and its own pen color, size and
		// type are applied again through its setters.
		if (isSupportEbenT7Mode && !isUseEbenSDK) {
			handWriteView = new PDFHandWriteView(this);
			handWriteView.setCopyRight(this, copyRight);
			handWriteView.setPenColor(handWriteView.getPenColor());
			handWriteView.setPenSize(handWriteView.getPenWidth());
			handWriteView.setPenType(handWriteView.getPenType());
			handWriteView.setSupportEbenT7Mode(true);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = (int) (-1.0F * DM.density);
			overlayContainer.addView(handWriteView, params);
		}
	}

    public void movePennable(float pageX, float pageY, float zoom, boolean isThread){
    }

	/**
	 * Copies the current page's size and rotation from the 1-based maps and the book zoom into the
	 * shared fields; for example docIndex 0 reads key 1. Call it before converting a frame into
	 * page units for located signatures, seals and area handwriting.
	 */
	private void updateCurrentPageMetrics() {
		// pageBounds and pageRatotes are keyed by 1-based page number
		BookSettings bs = getController().getBookSettings();
		int pageNum = bs.getCurrentPage().docIndex;
		RectF page_rectF = pageBounds.get(pageNum+1);
		actWidth = (page_rectF.right - page_rectF.left);
		actHeight = (page_rectF.bottom - page_rectF.top);
		rotate = pageRatotes.get(pageNum+1);
		imagezoom = bs.getZoom();
	}
	/**
	 * Thumbnail bitmaps by page index; a worker thread fills it and message 48 hands it to the
	 * strip adapter.
	 */
	public SparseArray<ByteBufferBitmap> thumnails;
	public MyHorizontalScrollView thumnailView;
	
	protected void loadFieldTemplates(){
		
	}
	public static  SparseArray<ByteBufferBitmap> cacheThumnails;

	/**
     * 全屏
     */
    public void windowToFullScreen() {
    }



	/**
	 * 请稍后的提示框view
	 */
	public void showVectorDialog(){
		// Creates the centered spinner overlay only when none is showing. removeVectorDialog,
		// reached through finishEditOperation, removes it and clears the reference so the next
		// call builds a new one.
		if (toolbarLayout == null) {
			toolbarLayout = new RelativeLayout(context);
			toolbarLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			insert_progress = new ProgressBar(context);
			insert_progress.setLayoutParams(params);
			toolbarLayout.addView(insert_progress);
			overlayContainer.addView(toolbarLayout);
		}
	}

	/**
	 * 移除提示“请稍后”的View
	 */
	private void removeVectorDialog(){
		if(toolbarLayout!=null){
			overlayContainer.removeView(toolbarLayout);
			toolbarLayout = null;
		}
	}
	public ProgressBar insert_progress;

	private AdjustableSizeEditText editText;
	private LocateSignatureView locateSignatureView;
	private ProgressDialog progressDialog;

	/**
	 * Creates a new non-cancelable dialog on every call and keeps only the latest one; message 46
	 * dismisses that one through refreshViewerState.
	 */
	private void showSignProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("签名需要一小会儿，请稍候...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissSignProgressDialog(){
		if(progressDialog != null) progressDialog.dismiss();
	}

	/** 编辑操作结束：移除“请稍后”提示 */
	public void finishEditOperation() {
		removeVectorDialog();
	}

	/** 签名线程结束：关闭签名进度框 */
	public void refreshViewerState() {
		dismissSignProgressDialog();
	}

	/**
	 * Jumps to the page index with zero offsets inside the page.
	 */
	public void jumpToPage(int pageIndex){
		getController().jumpToPage(pageIndex,0,0,false);
	}

	public void jumpToPage(int pageIndex,float offsetX,float offsetY){
		getController().jumpToPage(pageIndex,offsetX,offsetY,false);
	}

	/**
	 * Any nonzero result from the edit manager counts as modified; 0 means unchanged.
	 */
	protected boolean isDocumentModified() {
		if(null == pdfEditManager)
		{
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		int docModifiedResult = pdfEditManager.isDocumentModified();
		if(docModifiedResult != 0){
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Returns false for read-only mode or when the edit manager reports -1. Any other result sends
	 * the save-as broadcast carrying the destination path, flagged so stopped packages also
	 * receive it, and returns true.
	 */
	protected boolean saveAsDocument(String desPath) {
		if(this.readOnly)
		{
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return false;
		}
		else
		{
			if(null == pdfEditManager)
			{
				pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}
			int saveResult = pdfEditManager.saveAsDocument(desPath);
			if (saveResult==-1){
				return false;
			} else {
                Intent data = new Intent("com.almetix.iapppdf.broadcast.saveaspdf");
                data.putExtra("filePath", desPath);
                data.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(data);
				return true;
			}
		}
	}
	@Override
	protected void onStartImpl() {
		super.onStartImpl();
	}
	@Override
	protected void onResumeImpl() {
		IUIManager.instance.onResume(this);
	}
	@Override
	protected void onPauseImpl(boolean shouldFinishLater) {
        IUIManager.instance.onPause(this);
	}


    @Override
	protected void onDestroyImpl(boolean force) {
		// Only the view is torn down here; native page handles are released by closeDocument.
		view.onDestroy();
	}
	@Override
	protected void onPostCreateImpl(Bundle savedInstanceState) {
		super.onPostCreateImpl(savedInstanceState);
	}

	/**
	 * Exposes the weak-reference handler so outside code can post the same message codes handled
	 * below.
	 */
	public Handler getHandler() {
		return messageHandler;
	}

	public void setPageListenerFlag() {
		if (!isDrawing) {
			isDrawing = true;
		}
	}
    /**
     * 获取文档水平方向所滑动的坐标
     * @return
     */
    public float getOffsetX(){
		return getController().getBookSettings().offsetX;
	}
    /**
     * 获取文档垂直方向所滑动的坐标
     * @return
     */
    public float getOffsetY(){
		return getController().getBookSettings().offsetY;
	}

	/**
	 * Reports page changes unless isEbenT9 is set. With page-in-title on, the listener gets the
	 * text before the first slash, for example "3/10" gives "3", so the page info must contain a
	 * slash; the title becomes "(3/10) title" when visible. Otherwise the page info appears in a
	 * toast at the configured position unless that position is Invisible.
	 */
	public void currentPageChanged(final String pageInfo, final String fullBookTitle) {
		if (!LengthUtils.isEmpty(pageInfo)) {
			final AppSettings app = AppSettings.current();
			if (!isEbenT9) {
				if (app.isPageInTitle()) {
					if(pageChangeListener != null){
						pageChangeListener.onPageChange(pageInfo.substring(0,pageInfo.indexOf("/")));
					}
					if (IUIManager.instance.isTitleVisible(this)) {
						getWindow().setTitle("(" + pageInfo + ") " + fullBookTitle);
					}
				} else if (app.getPageNumberToastPosition() != ToastPosition.Invisible) {
					// One toast is reused, so fast page changes update its text instead of queuing
					// new toasts.
					if (toast != null) {
						toast.setText(pageInfo);
					} else {
						toast = Toast.makeText(this, pageInfo, Toast.LENGTH_SHORT);
					}
					toast.setGravity(app.getPageNumberToastPosition().position, 0, 0);
					toast.show();
				}
			}
		}
	}
	private Toast toast;
	public float getPageZoom() {
		return getController().getBookSettings().getZoom();
	}
	/**
	 * commit applies the zoom set on the line before; without it the new zoom would not take
	 * effect.
	 */
	public void setPageZoom(float zoom){
		getController().getZoomModel().setZoom(zoom);
		getController().getZoomModel().commit(); 
	}

	private Toast zoomToast;
	private String bdeSignImagePath;
	private boolean viewerFlag = false;
	
	/**
	 * Shows the zoom with two decimals, for example 1.5 becomes "1.50x", reusing one toast;
	 * nothing is shown on isEbenT9 or when the position is Invisible.
	 */
	public void zoomChanged(float zoom) {
		AppSettings app = AppSettings.current();
		if (app.getZoomToastPosition() != ToastPosition.Invisible && !isEbenT9) {
			String zoomText = String.format("%.2f", Float.valueOf(zoom)) + "x";
			if (zoomToast != null) {
				zoomToast.setText(zoomText);
			} else {
				zoomToast = Toast.makeText(this, zoomText, Toast.LENGTH_SHORT);
			}
			zoomToast.setGravity(app.getZoomToastPosition().position, 0, 0);
			zoomToast.show();
		}
	}
	
	/**
	 * Replaces pdfEditManager with a new instance before redrawing the whole document.
	 */
	protected void refreshDocument() {
  		pdfEditManager = new PDFEditManager(getIntent(),
  				IAppPDFActivity.this, getController());
  		pdfEditManager.refreshDocument();
  	}
	
	protected void refreshPage(int pageNo) {
  		pdfEditManager = new PDFEditManager(getIntent(),
  				IAppPDFActivity.this, getController());
  		pdfEditManager.refreshPage(pageNo);
  	}
	
	/**
	 * Returns true only when the edit manager returns 0; then the save broadcast carries success,
	 * the user name and the file name, flagged so stopped packages receive it.
	 */
	public boolean saveDocument() {
		if(readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return false;
		}
		pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
		int result = pdfEditManager.saveDocument();
		Log.d("tbz","saveDocument result = " + result);
		if (result == 0) {
			Intent broadIntent = new Intent("com.almetix.iapppdf.broadcast.savepdf");
            broadIntent.putExtra("success", "TRUE");
            broadIntent.putExtra("userName", userName);
            broadIntent.putExtra("fileName", fileName);
            broadIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(broadIntent);
			return true;
		}
		return false;
	}
	
	public int getPageCount() {
		return getController().getDocumentModel().getPageCount();
	}
	
	public int getCurrentPageNo() {
		return getController().getDocumentModel().getCurrentDocPageIndex();
	}
	
	/**
	 * Clears the other tool flags first so only the text tool is armed; the hint toast is skipped
	 * on isEbenT9.
	 */
	public void openTextAnnotation() {
		setAnnotOpeFalse();
		isAnnotation = true;
		if(!isEbenT9) {
			Toast.makeText(this, "请点击需要插入注释的位置！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setAnnotOpeFalse() {
		isSound = false;
		isAnnotation = false;
		isFinger = false;
	}
	
	public void openSoundAnnotation() {
		setAnnotOpeFalse();
		isSound = true;
		if(!isEbenT9) {
			Toast.makeText(this, "请点击需要插入语音批注的位置！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void openFingerAnnotation() {
		setAnnotOpeFalse();
		isFinger = true;
		if(!isEbenT9) {
			Toast.makeText(this, "请点击需要插入指纹批注的位置！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void hideEditPanel() {
		// Hides the delete layer only when it is visible; the layer stays attached to the overlay.
		if (containerLayout.getVisibility() == View.VISIBLE) {
			containerLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Maps a page-unit rectangle {left, top, right, bottom} of a 0-based page into view pixels.
	 * The scale is the drawn page height over actHeight: a 792-unit page drawn 1584 px tall gives
	 * 2 px per unit. Scroll is subtracted and the page's top added for y. Returns four -1 values
	 * when the page object is missing, and overwrites actWidth and actHeight with this page's
	 * size.
	 */
	public float[] getScreenRectByDocumentRect(int insertPageNo, float[] rect) {
		Log.d("tbz", "getScreenRectByDocumentRect rect : " + rect[0] + "," + rect[1] + "," + rect[2] + "," + rect[3]);
		float[] result = new float[4];
		if (pdfEditManager == null) {
	  		pdfEditManager = new PDFEditManager(getIntent(),
	  				IAppPDFActivity.this, getController());
	  	}
	  	RectF bound = pdfEditManager.getPageBounds(insertPageNo);
	  	actWidth = bound.width();
	  	actHeight = bound.height();
		// This local zoom hides the static imagezoom; the scale below comes from the page bounds
		// at this zoom.
		float imagezoom = ((GLView)view).getBase().getZoomModel().getZoom();
	  	Page page = getController().getDocumentModel().getPageByDocIndex(insertPageNo);
	  	
	    if (page == null) {
			result[0] = -1;
			result[1] = -1;
			result[2] = -1;
			result[3] = -1;
		}else{
			RectF rectF = page.getBounds(imagezoom); 
			float t = rectF.top;
			float b = rectF.bottom;
			float l = rectF.left;
			float r = rectF.right;
			// Width alignment just scales and removes horizontal scroll. Height alignment adds the
			// centering margin when the view is not scrolled, and otherwise offsets by the page's
			// drawn left edge minus scroll.
			if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
				result[0] = rect[0] * (b - t) / actHeight - ((GLView)view).getScrollX();
			} else {
				if(((GLView)view).getScrollX() == 0) {
					result[0] = rect[0] * (b - t) / actHeight + Math.max(getHorizontalMargin(), 0.0f) - ((GLView)view).getScrollX();
				} else {
					result[0] = rect[0] * (b - t) / actHeight - (view.getView().getScrollX() - l);
				}
			}
			
			result[1] = rect[1] * (b - t) / actHeight - ((GLView)view).getScrollY() + t;
			// Right and bottom are the mapped origin plus the scaled width and height, e.g. a
			// 50x20 unit rect at 2 px per unit spans 100x40 px from its mapped origin.
			result[2] = (rect[2] - rect[0]) * (b - t) / actHeight + result[0];
			result[3] = (rect[3] - rect[1]) * (b - t) / actHeight + result[1];
			Log.d("rect","result : " + result[0] + "," + result[1] + "," + result[2] + "," + result[3]);
		}
        
        return result;
	}
	
	/**
	 * Rewrites vector stroke data made of blocks ending in "Q \n". A block is dropped when a line
	 * containing " m" starts at a point inside the box (x0,y0)-(x1,y1); the four tests accept the
	 * corners in any order. Kept blocks get their "Q \n" back, so an empty result means every
	 * block was erased. E.g. with box (0,0)-(10,10), a block starting "5 5 m" is removed and one
	 * starting "20 5 m" is kept.
	 */
	public String cutVertorInfo(String oldVertorInfo, float x0, float y0, float x1, float y1) {
		String tmp = oldVertorInfo;
		String newVertor = "";
		String[] inputQ = tmp.split("Q \n");
		
		for(int i = 0; i < inputQ.length; i++) {
			String[] line = inputQ[i].split("\n");
			boolean delAnnot = false;
			for(int j = 0; j < line.length; j++) {
				if(!TextUtils.isEmpty(line[j])) {
					if(line[j].indexOf(" m") > 0) {
						double xx = Double.parseDouble(line[j].split(" ")[0]);
						double yy = Double.parseDouble(line[j].split(" ")[1]);
						Log.d("iAppPDF.so","xx = " + xx + ", yy = " + yy);
						if((x0 >= xx && xx >= x1 && y0 >= yy && yy >= y1) ||
								(x0 <= xx && xx <= x1 && y0 <= yy && yy <= y1) ||
								(x0 >= xx && xx >= x1 && y0 <= yy && yy <= y1) ||
								(x0 <= xx && xx <= x1 && y0 >= yy && yy >= y1)) {
							delAnnot = true;
							break;
						}
					}
				}
				// A block is appended only once its last line has been checked with no hit; the
				// break above stops the line loop early, so erased blocks never reach this point.
				if(j == line.length - 1 && !delAnnot) {
					newVertor += inputQ[i] + "Q \n";
				}
			}
		}
		return newVertor;
	}
	
	/**
	 * Shows the busy spinner, then erases on a worker thread. The thread posts 2001 when it
	 * changed something and 2004 when it found annotations but changed none; both handlers remove
	 * the spinner through finishEditOperation.
	 */
	public void doDeletePostilByErase(final float erase_top,final float erase_bottom,final float erase_left,final float erase_right) {
		ClearVectorThread clearVectorThread = new ClearVectorThread(erase_top,erase_bottom,erase_left,erase_right);
		showVectorDialog();
		Thread vectorCleanThread = new Thread(clearVectorThread);
		vectorCleanThread.start();
	}
	
	/**
	 * Collects vector data of Sign and Stamp annotations on all pages; pageNo in each entry is
	 * 1-based and width and height come from the user-space rect. With an empty authorId the
	 * lookup is restricted to the Sign subtype across authors; otherwise it covers that author's
	 * annotations of both types.
	 */
	public ArrayList<String> getVectorData(String authorId) {
		MuPdfDocument mupdf = (MuPdfDocument) getController().getDecodeService().document;
		int pagecount = mupdf.getPageCount();
		ArrayList<String> infoList = new ArrayList<String>();
		if( pdfEditManager == null ) {
  			pdfEditManager = new PDFEditManager(getIntent()
  					, IAppPDFActivity.this, getController());
  		}
		for(int i = 0; i < pagecount; i++) {
			long pageHandle = pdfEditManager.getPageHandle(i);
			long[] annoHandles;
			if(authorId.equals("")) {
				annoHandles = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, "Sign");
			} else {
				annoHandles = MuPdfDocument.getAnnotations(pageHandle, authorId);
			}
			Log.v("IAppPDFActivity", "getVectorData::length = " + annoHandles.length);
			for(int j = 0; j < annoHandles.length; j++) {
				String annotSubType = MuPdfDocument.getAnnotSubType(annoHandles[j]);
				Log.v("IAppPDFActivity", "getVectorData::annotSubType = " + annotSubType);
				if (annotSubType.equals("Sign") || annotSubType.equals("Stamp")) {
					String vector_data = MuPdfDocument.getAnnotVerctorData(annoHandles[j]);
					Log.v("IAppPDFActivity", "getVectorData::vector_data = " + vector_data);
					if(!TextUtils.isEmpty(vector_data)) {
						Log.d("Kevin","getAnnotType : " + MuPdfDocument.getAnnotType(annoHandles[j]));
						String pageNo_annot = String.valueOf(i + 1);
						float[] annotRect = MuPdfDocument.getAnnotRectToUser(pageHandle, annoHandles[j]);
						//format: authorId;pageNo;x;y;width;height;vector_data
						infoList.add( authorId + ";" +  pageNo_annot + ";" + String.valueOf(annotRect[0]) + ";" + String.valueOf(annotRect[1]) + ";" + String.valueOf(annotRect[2] - annotRect[0]) + ";" + String.valueOf(annotRect[3] - annotRect[1]) + ";" + vector_data);
					}
				}
			}
		}
		return infoList;
	}
	
	/**
	 * Maps the box's top-left to page units with the converter for the current alignment, scales
	 * the box size to page units, and asks for the annotation in that box on insertPageNo. The
	 * handle is stored in currAnnotation and returned; -1 comes back when the point maps to no
	 * page.
	 */
	public long getAnnotHandleByRect(float top, float bottom, float left, float right) {
		if(pdfEditManager == null) {
	    	pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
	    }
		//把传入的区域转化为pdf坐标
		float[] rect1 = null;
	    if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
	    	rect1 = getInsertXY(left, top, true, 0);
	    } else {
	    	rect1 = getInsertXYForSinglePage(left, top, true, 0);
	    }
	    if(rect1[0] == -1.0f) {
	    	return -1;
	    }
	    if(pdfEditManager != null) {
			// Both sizes use the horizontal scale, page width over view width over zoom: 612 units
			// on a 1080 px view at zoom 1 is about 0.567 units per pixel, so a 100 px box is about
			// 57 units.
			float width = (right - left) * actWidth / view.getView().getWidth() / getController().getZoomModel().getZoom();
			float height = (bottom - top) * actWidth / view.getView().getWidth() / getController().getZoomModel().getZoom();
			
	    	currAnnotation = pdfEditManager.getAnnotHandleByRect(insertPageNo, rect1[1], rect1[1] + height, rect1[0], rect1[0] + width);
	    }
		return currAnnotation;
	}
	
	/**
	 * Same mapping as getAnnotHandleByRect, but returns every handle in the box and leaves
	 * currAnnotation unchanged; returns null when the point maps to no page.
	 */
	public long[] getAnnotHandleListByRect(float top, float bottom, float left, float right) {
		if(pdfEditManager == null) {
	    	pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
	    }
		//把传入的区域转化为pdf坐标
		float[] rect1 = null;
	    if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
	    	rect1 = getInsertXY(left, top, true, 0);
	    } else {
	    	rect1 = getInsertXYForSinglePage(left, top, true, 0);
	    }
	    if(rect1[0] == -1.0f) {
	    	return null;
	    }
	    long annotHandleList[] = null;
	    if(pdfEditManager != null) {
			float width = (right - left) * actWidth / view.getView().getWidth() / getController().getZoomModel().getZoom();
			float height = (bottom - top) * actWidth / view.getView().getWidth() / getController().getZoomModel().getZoom();
			annotHandleList = pdfEditManager.getAnnotHandleListByRect(insertPageNo, rect1[1], rect1[1] + height, rect1[0], rect1[0] + width);
	    }
		return annotHandleList;
	}
	
	/**
	 * Shows a movable frame around a text or sound annotation, padded by 5 px and kept at or above
	 * 0 at the top-left, plus the delete layer. On release the dragged origin is mapped back to
	 * page units, clamped so the annotation stays on the page, and applied only if it is still on
	 * the annotation's own page.
	 */
	private void showDraggableAnnot(final PDFEditManager pdfEditManager, final int insertPageNoText, float[] rect) {
		
		final float widthNote = rect[2] - rect[0];
		final float heightNote = rect[3] - rect[1];
		float[] rectFloat = null;
		rectFloat = getScreenRectByDocumentRect(insertPageNoText, rect);
		float x0, y0;
		if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			if(rectFloat[0] - 5 >= 0) {
				x0 = rectFloat[0] - 5;
			} else {
				x0 = 0;
			}
		} else {
			if(rectFloat[0] - 5 - getHorizontalMargin() >= 0) {
				x0 = rectFloat[0] - 5 - getHorizontalMargin();
			} else {
				x0 = 0;
			}
		}
		if(rectFloat[1] - 5 >= 0) {
			y0 = rectFloat[1] - 5;
		} else {
			y0 = 0;
		}
		float x1 = rectFloat[2] + 5;
		float y1 = rectFloat[3] + 5;
		dragRect = new MyRectView(IAppPDFActivity.this,x0,y0,x1,y1,false,((GLView)view).getWidth(),((GLView)view).getHeight());
		overlayContainer.addView(dragRect);
		overlayContainer.addView(containerLayout);
		containerLayout.setVisibility(View.VISIBLE);
		final float originX, originY;
		final float buttonX, buttonY;
		// Button x: 2 px when the frame's right edge is within 64 px of the left, view width minus
		// 64 when the frame runs off the right, else 64 px left of the right edge. Button y: 144
		// px above the frame, or 86 px above its bottom when there is no room above.
		if(x1 - 64 < 0) {
			buttonX = 2;
		} else if(x1 > view.getWidth()) {
			buttonX = view.getWidth() - 64;
		} else {
			buttonX = x1 - 64;
		}
		if(y0 - 144 < 0) {
			buttonY = y1 - 96 + 10;
		}else {
			buttonY = y0 - 144;
		}
		showEditPanel(false, buttonX, buttonY);
		// Because the listener below returns false, clickable is what lets the frame take the
		// press, so the later move and release events still reach the listener.
		dragRect.setClickable(true);
		deleteButton.bringToFront();
		originX = x0;
		originY = y0;
		View.OnTouchListener onFrameTouchListener = new View.OnTouchListener() {
			private int startX;
			private int startY;
			private int lastX;
			private int lastY = 0;
			int viewTop = 0, viewBottom = 0, viewLeft = 0,viewRight = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates are used so the offsets stay correct while the frame
					// itself moves under the finger.
					startX = lastX = (int) event.getRawX();
					startY = lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int nowX = (int) event.getRawX();
					int nowY = (int) event.getRawY();
					int movedX = nowX - lastX;
					int movedY = nowY - lastY;
					viewTop = v.getTop() + movedY;
					viewBottom = v.getBottom() + movedY;
					viewLeft = v.getLeft() + movedX;
					viewRight = v.getRight() + movedX;
					// layout moves the frame directly for feedback; only the total finger movement
					// is used on release.
					v.layout(viewLeft,viewTop,viewRight,viewBottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					overlayContainer.removeView(dragRect);
					overlayContainer.removeView(containerLayout);
					hideEditPanel();
					// New origin is the frame's original origin plus the total finger movement,
					// e.g. originX 200, press at 300, last at 350 gives 250. getInsertXY also sets
					// insertPageNo, which is then compared with the annotation's page.
					float[] rect = getInsertXY(lastX + originX - startX, lastY + originY - startY, true, insertPageNoText);
					if(insertPageNo == insertPageNoText) {
						// Clamp in page units: on a 612-wide page, a 40-wide note at x 600 is
						// pulled back to 572, and a negative x becomes 0.
						if(rect[0] <= 0) {
							rect[0] = 0;
						} else if(rect[0] + widthNote > actWidth){
							rect[0] = actWidth - widthNote;
						}
						if(rect[1] <= 0) {
							rect[1] = 0;
						} else if(rect[1] + heightNote > actHeight){
							rect[1] = actHeight - heightNote;
						}
						pdfEditManager.updateAnnotRect(currAnnotation, insertPageNoText, rect[0], rect[1]);
					} else {
						Toast.makeText(IAppPDFActivity.this, "批注只能在它所在页内移动！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				return false;
			}
		};
		dragRect.setOnTouchListener(onFrameTouchListener);
	}
	
	/**
	 * Positions and shows the delete layer only for frames that are not text notes; passing true
	 * leaves the layer untouched.
	 */
	@SuppressLint("NewApi")
	private void showEditPanel(boolean isTextNote, float x, float y) {
		if (!isTextNote) {
			containerLayout.setVisibility(View.VISIBLE);
			containerLayout.setX(x);
			containerLayout.setY(y);
		}
	}
	/**
	 * Replaces any shown frame with a non-interactive frame around the given annotation. The
	 * annotation's page number is 1-based, hence the minus one. Only Text and Sound annotations
	 * get the 5 px padding; other types use their exact mapped rect.
	 */
	public void showAnnotRect(Annotation annot) {
		removeAnnotRect();
		float[] rectFloat = null;
		float[] rect = MuPdfDocument.getAnnotRect(annot.getAnnotHandle());
		rectFloat = getScreenRectByDocumentRect(Integer.valueOf(annot.getPageNo()) - 1, rect);
		float x0 = rectFloat[0],y0 = rectFloat[1],x1 = rectFloat[2],y1 = rectFloat[3];
		String annotSubType = MuPdfDocument.getAnnotSubType(annot.getAnnotHandle());
		if(annotSubType.equals("Text") || annotSubType.equals("Sound")) {
			if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
				if(rectFloat[0] - 5 >= 0) {
					x0 = rectFloat[0] - 5;
				} else {
					x0 = 0;
				}
			} else {
				if(rectFloat[0] - 5 - getHorizontalMargin() >= 0) {
					x0 = rectFloat[0] - 5 - getHorizontalMargin();
				} else {
					x0 = 0;
				}
			}
			
			if(rectFloat[1] - 5 >= 0) {
				y0 = rectFloat[1] - 5;
			} else {
				y0 = 0;
			}
			
			x1 = rectFloat[2] + 5;
			y1 = rectFloat[3] + 5;
		}
		rectView = new MyRectView(IAppPDFActivity.this,x0,y0,x1,y1,false,((GLView)view).getWidth(),((GLView)view).getHeight());
		overlayContainer.addView(rectView);
	}
	
	public void removeAnnotRect() {
		if(rectView != null) {
			overlayContainer.removeView(rectView);
			rectView = null;
		}
	}
	
	private String keyPrefix = "";
	
	/**
	 * 显示批注选中框，可拖动移动批注
	 * @param pdfEditManager
	 * @param insertPageNoGraphics
	 * @param rectFloat
	 * @param isCanMove
	 */
	private  void showDraggableNote(PDFEditManager pdfEditManager, final int insertPageNoGraphics, float[] rectFloat, final boolean isCanMove) {
		// Width and height stay in page units so the release clamp can keep the annotation on its
		// page. The frame is unpadded and built as a note frame. With isCanMove false the frame
		// only selects, as for signatures and highlights, and release just hides it.
		final float widthNote = rectFloat[2] - rectFloat[0];
		final float heightNote = rectFloat[3] - rectFloat[1];
		final float[] resultRect = getScreenRectByDocumentRect(insertPageNoGraphics, rectFloat);

		final float x0 = resultRect[0];
		final float y0 = resultRect[1];
		final float x1 = resultRect[2];
		final float y1 = resultRect[3];

		firstRectView = new MyRectView(IAppPDFActivity.this, x0, y0, x1, y1, true, ((GLView)view).getWidth(), ((GLView)view).getHeight());
		overlayContainer.addView(firstRectView);
		overlayContainer.addView(containerLayout);
		containerLayout.setVisibility(View.VISIBLE);
		
		// 删除按钮
		float buttonX;
		float buttonY;
		if(x1  - 64 < 0)
			buttonX = 2;
		else if(x1 > view.getWidth())
			buttonX = view.getWidth()-64;
		else
			buttonX = x1 - 64;
		
		if(y0 - 144 < 0)
			buttonY = y1 - 96 +10;
		else
			buttonY = y0 - 144;

		showEditPanel(false,buttonX, buttonY);

		// Same reason as in showDraggableAnnot: being clickable keeps the move and release events
		// coming while the listener returns false.
		firstRectView.setClickable(true);
		 
		deleteButton.bringToFront();

		// 对rectview添加触摸事件
		View.OnTouchListener onDragTouchListener = new View.OnTouchListener(){
			// 手指按下的点
			private int downX;
			private int downY ;
			// 手指上一次所在的点
			private int lastX, lastY;
			// 手指离开的点
			private int upX;
			private int upY = 0;
			int top = 0, bottom=0, left=0, right=0;
			// 是否是真正的拖动
			boolean isDragged = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                   //获取手指第一次接触屏幕
                   lastX = (int) event.getRawX();
                   lastY = (int) event.getRawY();
                   Log.d("rect" , "lastX : " + lastX +  ", lastY : " + lastY );
                   downX =lastX;
                   downY = lastY;
                   break;
                   
                case MotionEvent.ACTION_MOVE:
                	if(isCanMove){
	                    //手指在屏幕上移动，改变布局的位置
	                    int dx = (int) event.getRawX() - lastX;
	                    int dy = (int) event.getRawY() - lastY;
	                    //设置移动后的边界
	                    top = v.getTop() + dy;
	                    bottom = v.getBottom() + dy;
	                    left = v.getLeft() + dx;
	                    right = v.getRight() + dx;
	                    
	                    //调用layout方法来重新放置它的位置
	                    v.layout(left, top, right, bottom);
	                    
	                    lastX = (int) event.getRawX();
	                    lastY = (int) event.getRawY();
                	}
                    break;
                case MotionEvent.ACTION_UP:
                    //限制批注内容不能超出所在页的边界
                    //获取到手指处的横坐标和纵坐标
                    upX = (int)event.getRawX();
                    upY = (int) event.getRawY();
                    Log.d("rect" , "lastX1 : " + upX +  ", lastY1 : " + upY );
                    
                    // 移动的大于3px才调用
                    float d = (float) Math.sqrt(Math.abs(upX - downX)*Math.abs(upX-downX) + Math.abs(upY-downY)*Math.abs(upY-downY));
                    // A release less than 3 px from the press counts as a tap and moves nothing;
                    // e.g. from (100,100) to (102,102) is about 2.8 px.
                    isDragged = d >= 3 ? true:false;
                    Log.d("rect" , "d : " + d );
                    
                    firstRectView.setVisibility(View.GONE);
                    hideEditPanel();
                    if(isCanMove){
	                    
						// Uses lastX and lastY, which only advance during moves when moving is
						// allowed.
						float[] updateXY = getInsertXY(lastX + x0 - downX, lastY + y0 - downY,true,insertPageNoGraphics); 
	                    
						if (insertPageNo == insertPageNoGraphics) { // 所在页
							if (isDragged) {

								// 防止坐标出界
								if (updateXY[0] <= 0) {
									updateXY[0] = 0;
								} else if ((updateXY[0] + widthNote) > actWidth) {
									updateXY[0] = actWidth - widthNote;
								}

								if (updateXY[1] <= 0) {
									updateXY[1] = 0;
								} else if (updateXY[1] + heightNote > actHeight) {
									updateXY[1] = actHeight - heightNote;
								}
								
								// Writes the clamped top-left back to the annotation on its page
								// and resets the drag flag for the next gesture.
								pdfEditManager.updateSignatureRect(currAnnotation, insertPageNoGraphics, updateXY[0],updateXY[1]);
	
								// 重新置为false
								isDragged = false;
							}
						} else {
							Toast.makeText(IAppPDFActivity.this,"批注只能在它所在页内移动！",Toast.LENGTH_SHORT).show();
						}
                    }
                   overlayContainer.removeView(containerLayout);
                   overlayContainer.removeView(firstRectView);
                   break;
             }
             return false;
           }
		};
		
		firstRectView.setOnTouchListener(onDragTouchListener);
	}
	
	/** 设置批注部分为只读 : isOnlyRead = true 批注部分为只读,false 没有为只读(默认状态) 
	 * @param subType 	   "" : 全部权限
	 * 					 Text : 设置意见的属性为只读
	 * 					Sound : 设置语言意见属性为只读
	 * 					Sign  : 设置手写签章为只读
	 * 					Stamp : 设置印章属性为只读
	 * authorId : 	 "": 全部权限
	 * */
	private synchronized void applyAnnotationsOnlyRead(boolean isOnlyRead, String authorId, String subType){
		// Walks every page, selecting annotations by author if one is given, else by subtype, else
		// all, and sets or clears bit 7 (value 128) of each flag, updating the page only when the
		// bit changes. E.g. flag 4 becomes 132 when locking and 132 returns to 4 when unlocking.
		// Elsewhere in this class 0x80 is the mark that blocks moving and deleting.
		MuPdfDocument muPdfDocument = (MuPdfDocument)getController().getDecodeService().document;
		int pageCount = getController().getDocumentModel().getPageCount();
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		
		for (int m = 0; m < pageCount; m++) {
			long pageHandle = pdfEditManager.getPageHandle(m);
			
			long [] annotHandles;
			// When an author is given, the subtype argument is not consulted.
			if (authorId.equals("")) {
				if(subType.equals("")){
					annotHandles = MuPdfDocument.getAllAnnotations(pageHandle);
				}else{
					annotHandles = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, subType);
				}
			}
			else {
				annotHandles = MuPdfDocument.getAnnotations(pageHandle, authorId);
			}
			
			Log.v("tbz", "setAnnotationsOnlyRead annotHandles length:"+annotHandles.length);
			for (int i = 0; i < annotHandles.length; i++) {
				long annoHandle = annotHandles[i];

				int flag = MuPdfDocument.getAnnotFlag(annoHandle);
				
				if (isOnlyRead) {
					//设置批注标志位 (1 << 7)
					if((flag & (1 << 7))==0){
						Log.d("tbz", "flag = " + flag);
						Log.d("tbz", "flag1 = " + ( flag | (1 << 7)));
						MuPdfDocument.setAnnotFlag(annoHandle, flag | (1 << 7));
						MuPdfDocument.updatePage(muPdfDocument.getDocumentHandle(), m);
	
					}
				}else{
					//清除批注标志位 (1 << 7)
					if((flag & (1 << 7))==(1 << 7)){
						// XOR clears the bit here because the test above has confirmed it is set.
						MuPdfDocument.setAnnotFlag(annoHandle, flag ^ (1 << 7));
						MuPdfDocument.updatePage(muPdfDocument.getDocumentHandle(), m);
					}
				}
			}
		}
	}
	
	/** 设置文档中所有批注为只能查看,不能编辑(默认状态为false,能查看,编辑) */
	public void setAllAnnotationsOnlyRead(boolean isOnlyRead){
		applyAnnotationsOnlyRead(isOnlyRead, "", "");
	}
	
	/** 设置 :authorId 指定的用户的批注为只能查看,不能编辑(默认状态为false,能查看,编辑) */
	public void setAnnotationsOnlyRead(boolean isOnlyRead, String authorId){
		applyAnnotationsOnlyRead(isOnlyRead, authorId, "");
	}
	
	/** 设置 :subType 指定类型是否为只能查看,不能编辑(默认状态为false,能查看,编辑) 
	 * @param annotType : 批注类型
	 * 			    1 : 印章
	 * 				2 : 文字
	 * 				3 : 手写签批
	 * 				4 : 语音 */
	public void setAnnotationsOnlyRead(boolean isOnlyRead, int annotType){
		// Maps 1 to Stamp, 2 to Text, 3 to Sign and 4 to Sound; any other value leaves the subtype
		// empty, which applies the change to every annotation.
		String subType = "";
		switch(annotType){
		case 1:
			subType = "Stamp";
			break;
		case 2:
			subType = "Text";
			break;
		case 3:
			subType = "Sign";
			break;
		case 4:
			subType = "Sound";
			break;
		}
		applyAnnotationsOnlyRead(isOnlyRead, "", subType);
	}
	
	
	/**添加手写批注
     * 
     */
    public void openAreaHandwrite(Context context) {
    	//在areaView之前存在,移除
    	if (areaView != null) {
    		overlayContainer.removeView(areaView);
    	}
    	// Replaces any previous area view with one sized to the page view. For a one-page document
    	// in vertical scroll mode, the height is cut to the page's drawn height when that is
    	// shorter than the screen, so the area ends at the page.
    	int view_height = view.getHeight();
		int view_width = view.getWidth();
		
		if (pageViewMode == PageViewMode.VSCROLL  && getPageCount() == 1) {
			DocumentModel dm = getController().getDocumentModel();
			Page cur = dm.getCurrentPageObject();
			ViewState vs = ViewState.get(getController().getDocumentController());
			RectF bound = vs.getBounds(cur);
			if (bound.height() < screenHeight) {
				view_height = (int)bound.height();
			}
		}
	  areaView = new AreaView(context, view.getView(), view_width, view_height);
	  overlayContainer.addView(areaView);
    }
    
    /**
     * 保存区域手写内容到文档
     * @param areaWriteView
     * @param needAddSignature
     * @param isShowEdit
     * @param editText 
     */
    private void saveAreaHandwrite(PDFHandWriteView areaWriteView, boolean needAddSignature, boolean isShowEdit, EditText editText) {
    	// Writes the area handwriting into the current page at the area frame's position. The
    	// frame's top-left minus 4 px is mapped to page units and its size scaled by page width
    	// over view width: a 300 px area on a 1080 px view of a 612-unit page is 170 units, then
    	// divided by the zoom. Vectors are used only for pen type 0 in a vector mode, without a
    	// signature or text; otherwise a JPEG image.
    	if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
    	}else {
    		RectF area_rectF = areaView.getFloatFrameRect();
    		RectF write_rectF = areaWriteView.getAdjustiveCoordinatesRect(1);
			if (pdfEditManager == null) {
				pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}
			
			// Must run before getInsertXY and the scale below so that imagezoom, actWidth and
			// rotate belong to the current page.
			updateCurrentPageMetrics();
			float[] insertXY = getInsertXY(area_rectF.left-4,area_rectF.top-4,true,0);
			float scale = actWidth/view.getWidth();
			
			float area_rect_width = area_rectF.width() * scale;
			float area_rect_height = area_rectF.height() * scale;
			
			Log.d("tbz", "doSaveAreaHandwrite insertXY = " + insertXY[0] + ", " +insertXY[1]);
			
			//判断是否采用矢量签名 1.需要支持e笔 2.笔型为0 3. 不是批注
			boolean isSaveByVector = true;
			if (needAddSignature) 
				isSaveByVector = false;
			if (isShowEdit) 
				isSaveByVector = false;
			if (areaWriteView.getPenType() != 0) 
				isSaveByVector = false;
			if(!isVectorSign && !isSupportEbenT7Mode)
				isSaveByVector = false;
				
			if(isSaveByVector){
				Log.d("tbz", "doSaveAreaHandwrite isSaveByVector");
				Log.d("tbz", "doSaveAreaHandwrite rotate = " + rotate);
				//缩放比
				float nWidth = write_rectF.width() * scale;
				float nHeight = write_rectF.height() * scale;
				
				// The ratios compare the drawn strokes' bounds with the area frame; the larger is
				// passed so the strokes fit the frame in both directions.
				float wRatio = nWidth/area_rect_width;
				float hRatio = nHeight/area_rect_height;
				
				
				//去掉多余的空白区域
				String vertor_info = areaWriteView.getVertorInfo(view.getWidth(), densityCoefficient, imagezoom, actWidth, write_rectF.left,write_rectF.bottom,0,0,Math.max(wRatio,hRatio),0);  
				// Vector inserts redraw only this page; the image path below does not trigger a
				// redraw here.
				pdfEditManager.insertVectorByPos(vertor_info, insertPageNo, insertXY[0], insertXY[1], area_rect_width/imagezoom, area_rect_height/imagezoom,userName,"");
				pdfEditManager.refreshPage(insertPageNo);
			} else {
			
				String path = FileUtils.getPdfWriteImagePath();
				//保存临时
				boolean save_flag = false;
				Bitmap bitmap = areaWriteView.exportToBitmapArea(write_rectF);
				// With text, the handwriting gets a watermark and is joined with a bitmap of the
				// text before saving, and the text box is emptied.
				if (isShowEdit && editText !=null) {
					Bitmap textBitmap = BitmapUtil.getTextBitmap(editText);
					//保存的图片加入水印
					Bitmap handwriteBitmap = BitmapUtil.addWaterMark(bitmap);
					Bitmap new_bitmap = BitmapUtil.groupBitmap(handwriteBitmap, textBitmap);
					save_flag = FileUtils.saveImage(new_bitmap, path, Bitmap.CompressFormat.JPEG, null);
					BitmapUtil.recycle(new_bitmap);
					editText.setText("");
				}else {
					save_flag = FileUtils.saveImage(bitmap, path, Bitmap.CompressFormat.JPEG, null);
				}
				
				// 保存到图片后，插入到pdf - {insertPageNo:当前选中页 初始面为0}
				if(save_flag){
					if (needAddSignature)
						pdfEditManager.insertImageToSignature(path, insertPageNo, insertXY[0],insertXY[1], area_rect_width/imagezoom,area_rect_height/imagezoom,userName);
					else 
						pdfEditManager.insertImageByPos(path, insertPageNo, insertXY[0],insertXY[1], area_rect_width/imagezoom,area_rect_height/imagezoom,userName);
				}
			}
			// Strokes are cleared after the attempt, whether or not the image was saved.
			areaWriteView.doClearHandwriteInfo();
		}
    }
    
    /**
     * 关闭手写
     */
    public void closeAreaHandwrite() {
		if (areaView != null) {
			overlayContainer.removeView(areaView);
		}
    }
    
    /**
     * 添加手写批注
     * @param areaWriteView
     * @param editText
     */
    public void closeAreaHandwrite(PDFHandWriteView areaWriteView, boolean needAddSignature,EditText editText) {
		// Saves with text only when the pad has strokes and the text box has text, then removes
		// the area view; otherwise the area is closed without saving.
		if (areaView != null) {
			if (!areaWriteView.isEmpty() && editText != null && editText.getText().length() != 0) {
				saveAreaHandwrite(areaWriteView, needAddSignature, true,editText);
			}
			overlayContainer.removeView(areaView);
		}
    }
    /**
     * 关闭手写，判断了是否有签名
     * 
     * @param areaWriteView
     */
	public void closeAreaHandwrite(PDFHandWriteView areaWriteView,boolean needAddSignature) {
		// Saves only non-empty handwriting before removing the area view.
		if (areaView != null) {
			if (!areaWriteView.isEmpty()) {
				saveAreaHandwrite(areaWriteView, needAddSignature, false,null);
			}
			overlayContainer.removeView(areaView);
		}
    }
		/**
		 * 判断文档中是否有指定的域
		 * 
		 * @param fieldName
		 * @return
		 */
		public boolean hasFieldInDocument(String fieldName) {
			// Existence is decided by passing the handle from the name lookup to
			// existFieldInDocument.
			if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}
			long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
			boolean existFiled = pdfEditManager.existFieldInDocument(fieldHandle);
			return existFiled;
		}
    
    
    /**
	 * 存指定签章被签域中
	 * @param bitmap
	 * @param fieldName
	 */
	public void doSaveImageSignByHandle(Bitmap bitmap,String fieldName) {
		// Saves the bitmap as JPEG and inserts it into the named field only when that field
		// exists; otherwise nothing is written.
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (pdfEditManager == null) {
				pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}
			pdfEditManager.setActWAndH();
			
			long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
			boolean existFiled = pdfEditManager.existFieldInDocument(fieldHandle);
			if (existFiled) {
				String path = FileUtils.getPdfWriteImagePath();
				FileUtils.saveImage(bitmap, path, Bitmap.CompressFormat.JPEG, null);
				pdfEditManager.insertImageInField(path, fieldName,false);
			}
		}
	}
	
	
	/**
	 * 保存签章到域中
	 * 
	 * @param pdfWriteView
	 * @param fieldName
	 */
	private void saveSignatureToField(PDFHandWriteView pdfWriteView, String fieldName) {
		// 插入图片到域
		String path = FileUtils.getPdfWriteImagePath();
		// The field insert runs only when the handwriting image was written to the path.
		if (FileUtils.savePdfWriteImage(pdfWriteView, path)) {
			pdfEditManager.insertImageInField(path, fieldName,false);
		}
	}
	
	/**
	 * Fits the strokes into the field. Each ratio is the stroke bound in page units (pixels times
	 * page size over view size) divided by the field size, and the larger one scales the vector
	 * data; e.g. 540 px on a 1080 px view of a 612-wide page is 306 units, so a 153-unit field
	 * gives wRatio 2.
	 */
	private void saveVectorToField(PDFHandWriteView pdfWriteView,
			long fieldHandle, String fieldName) {
		float[] filed_rect = pdfEditManager.getFieldRect(fieldHandle);
		//域的宽度
		float filed_rect_width = filed_rect[2] - filed_rect[0];
		//域的高度
		float filed_rect_height = filed_rect[3] - filed_rect[1];

		RectF rectF = pdfWriteView.getAdjustiveCoordinatesRect(1);
		float wRatio = rectF.width()* IAppPDFActivity.actWidth/view.getWidth() / filed_rect_width ;
		float hRatio = rectF.height() * IAppPDFActivity.actHeight/view.getHeight() / filed_rect_height;
		
		String vertor_info = pdfWriteView.getVertorInfo(view.getWidth(), densityCoefficient, getController().getZoomModel().getZoom(), IAppPDFActivity.actWidth, rectF.left,rectF.bottom,0,0,Math.max(wRatio,hRatio),0);
		pdfEditManager.insertVector(fieldName, vertor_info);
		pdfEditManager.refreshDocument();
	}
	/**
	 * 保存签章到域中并判断是否支持e笔签名
	 * 
	 * @param pdfWriteView
	 * @param fieldName
	 */
	public void doSaveSignByFieldName(PDFHandWriteView pdfWriteView, String fieldName) {
		// Writes vectors when a vector mode is on and the pen type is 0, otherwise an image.
		// Nothing is written for read-only mode, an empty pad or a field that does not exist.
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (!pdfWriteView.isEmpty()) {
				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), this, getController());
				}
				pdfEditManager.setActWAndH();
				
				long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
				boolean existFiled = pdfEditManager.existFieldInDocument(fieldHandle);
				// 如果文档中存在指定名称的域
				if (existFiled) {
					if ((isSupportEbenT7Mode || isVectorSign) && pdfWriteView.getPenType() == 0) {
						saveVectorToField(pdfWriteView, fieldHandle, fieldName);
					}else {
						saveSignatureToField(pdfWriteView, fieldName);
					}
				}
			}
		}
	}
	
	
	/**
	 * pageNo is 1-based here. The insert runs only when the per-page lookup returns 0; the handle
	 * is then resolved from the whole document and the content goes to the field on that page. Any
	 * other per-page result only logs.
	 */
	public void doSaveSignByFieldNameInPage(final PDFHandWriteView pdfWriteView, final String fieldName, final int pageNo) {
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (!pdfWriteView.isEmpty()) {
				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), this, getController());
				}
				pdfEditManager.setActWAndH();
				long pageHandle = pdfEditManager.getPageHandle(pageNo-1);
				long fieldHandle = MuPdfDocument.hasField(pageHandle,fieldName);
				
				// 如果文档中存在指定名称的域
				if (fieldHandle == 0) {
					fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
					if ((isSupportEbenT7Mode || isVectorSign) && pdfWriteView.getPenType() == 0) {
						saveVectorToFieldInPage(pdfWriteView, fieldHandle, fieldName, pageNo);
					}else {
						saveImageToFieldInPage(pdfWriteView, fieldName, pageNo);
					}
				} else{
					Log.d("tbz", "no field in page");
				}
			}
		}
	}
	
	
	/**
	 * 插入图片保存到指定页
	 * @param pdfWriteView
	 * @param fieldName
	 * @param pageNo
	 */
	private void saveImageToFieldInPage(final PDFHandWriteView pdfWriteView,
			final String fieldName, final int pageNo) {
		// Same image insert as for the document-wide field, but limited to the field on the given
		// page; nothing happens if the image cannot be saved.
		String path = FileUtils.getPdfWriteImagePath();
		if (FileUtils.savePdfWriteImage(pdfWriteView, path)) {
			pdfEditManager.insertImageByFieldInPage(path, fieldName,false, pageNo);
		}
	}
	

	/**
	 * Same fitting as saveVectorToField, but the vector data goes to the named field on the given
	 * page before the document is redrawn.
	 */
	private void saveVectorToFieldInPage(final PDFHandWriteView pdfWriteView,
			long fieldHandle, String fieldName, int pageNo) {
		float[] filed_rect = pdfEditManager.getFieldRect(fieldHandle);
		//域的宽度
		float filed_rect_width = filed_rect[2] - filed_rect[0];
		//域的高度
		float filed_rect_height = filed_rect[3] - filed_rect[1];

		RectF rectF = pdfWriteView.getAdjustiveCoordinatesRect(1);
		float wRatio = rectF.width()* IAppPDFActivity.actWidth/view.getWidth() / filed_rect_width ;
		float hRatio = rectF.height() * IAppPDFActivity.actHeight/view.getHeight() / filed_rect_height;
		
		String vertor_info = pdfWriteView.getVertorInfo(view.getWidth(), densityCoefficient, getController().getZoomModel().getZoom(), IAppPDFActivity.actWidth, rectF.left,rectF.bottom,0,0,Math.max(wRatio,hRatio),0);
		
		pdfEditManager.insertVectorInPage(fieldName, vertor_info, pageNo);
		pdfEditManager.refreshDocument();
	}
	/**
	 * 按指定位置插入签名图片
	 * @param pdfWriteView
	 * @param signaturePosition_list
	 * @param scale
	 */
	public void doSaveSignByPosition(PDFHandWriteView pdfWriteView, ArrayList<SignaturePosition> signaturePosition_list,float scale) {
		// Saves the handwriting image once and inserts it at every listed position with the given
		// scale, then redraws the whole document.
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (!pdfWriteView.isEmpty()) {
				String path = FileUtils.getPdfWriteImagePath();
				//保存签名图片
				if (FileUtils.savePdfWriteImage(pdfWriteView, path)) {
					if (pdfEditManager == null) {
						pdfEditManager = new PDFEditManager(getIntent(), this, getController());
					}
					pdfEditManager.insertImageByPos(path, scale,signaturePosition_list);
					pdfEditManager.refreshDocument();
					
				}
			}
		}
	} 
	
	/**
	 * Places the handwriting at the text with no vertical offset.
	 */
	public void doSaveSignByText(PDFHandWriteView pdfWriteView,String text,float scale){
		doSaveSignByText(pdfWriteView, text, scale, 0);
	}
	
	/**
	 * Saves the handwriting and places it where the text occurs through the path overload of
	 * insertSignatureInText, which sizes the image from its pixel size times scale.
	 */
	public void doSaveSignByText(PDFHandWriteView pdfWriteView,String text,float scale,float offset){
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (!pdfWriteView.isEmpty()) {
				String path = FileUtils.getPdfWriteImagePath();
				if (FileUtils.savePdfWriteImage(pdfWriteView, path)) {
					insertSignatureInText(path,text,scale, offset);
				}
			}
		}
	}
	
	
	/**
	 * 
	 * @param pdfWriteView
	 * @param field_name
	 */
	public void doSaveSignByServer(PDFHandWriteView pdfWriteView,String field_name){
		// Like the field insert, but with the last flag set to true; only a non-empty pad is saved
		// and inserted.
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (!pdfWriteView.isEmpty()) {
				String path = FileUtils.getPdfWriteImagePath();
				//保存服务端签名图片
				if (FileUtils.savePdfWriteImage(pdfWriteView, path)) {
					if (pdfEditManager == null) {
						pdfEditManager = new PDFEditManager(getIntent(), this, getController());
					}
					pdfEditManager.insertImageInField(path,field_name,true);
				}
			}
		}
	}


	/**
	 * pageNo is the 0-based index getScreenRectByDocumentRect expects; the result is in view
	 * pixels.
	 */
	public float[] getAnnotRectInScreen(int pageNo, long annotHandle) {

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		float[] rect = pdfEditManager.getAnnotRect(annotHandle);
		float[] resultRect = getScreenRectByDocumentRect(pageNo, rect);

		return resultRect;
	}

	public boolean deleteKGSignature(String keySN) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		return pdfEditManager.deleteKGSignature(keySN);
	}

	public boolean deleteKGSignature(long handle, String keySN) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		return pdfEditManager.deleteKGSignature(handle, keySN);
	}

	public void verifyKGSignature(int index, long fieldhandle) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		pdfEditManager.verifyKGSignature(index, fieldhandle);
	}

	/**
	 * Returns null when reading the hash throws an IOException.
	 */
	public String getDocumentHash() {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		String documentHash = null;
		try {
			documentHash = pdfEditManager.getHash();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return documentHash;
	}

	/**
	 * Checks the 1-based page range (3001) and the signature text (3005), then, with the
	 * orientation locked, builds the seal metadata, a batch id and an authorization check. Returns
	 * the edit manager's code after a successful insert, the authorization error code on a failed
	 * check, and -1 on any exception.
	 */
	public int doSaveKGSignatureByTextInDocument(String pubBase64, String signBase64, String signedHash,
			String txtContent, String addSignText, float posX, float posY, int startPageNo, int endPageNo,
			SignatureInfo info) {
		int errorCode = -1;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		boolean flag = true;
		// do/while(false) lets the validation failures break out before lockScreen, so lock and
		// unlock stay paired.
		do {
			// E.g. pages 2 to 5 on a four-page document, or start 3 with end 2, fail with 3001.
			if (startPageNo < 1 || endPageNo > getPageCount() || startPageNo > endPageNo) {
				// invalid page range
				errorCode = 3001;
				break;
			}
			if (TextUtils.isEmpty(addSignText)) {
				// empty signature text
				errorCode = 3005;
				break;
			}

			lockScreen();

			try {
				Map<String, String> docInfo = new HashMap<String, String>();
				// Without SignatureInfo the identity keys are still put, with null values.
				if (info != null) {
					docInfo.put("actWidth", String.valueOf(info.getWidth()));
					docInfo.put("actHeight", String.valueOf(info.getHeight()));
					docInfo.put("CompName", info.getCompName());
					docInfo.put("KeySerial", info.getKeySN());
					docInfo.put("SealSerial", info.getSignSN());
					docInfo.put("KeyName", info.getFileName());
				} else {
					docInfo.put("actWidth", null);
					docInfo.put("actHeight", null);
					docInfo.put("CompName", null);
					docInfo.put("KeySerial", null);
					docInfo.put("SealSerial", null);
					docInfo.put("KeyName", null);
				}
				docInfo.put("bProtectDoc", "1");
				docInfo.put("bEffect", "1");
				docInfo.put("bCertSign", "0");
				docInfo.put("AppName", "iAppPDF(V3.2)");
				docInfo.put("UserName", userName);

				long time = System.currentTimeMillis();
				docInfo.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString());
				docInfo.put("strMd5", signedHash);
				docInfo.put("doffSign", "0");
				docInfo.put("DateCheck", "0");
				docInfo.put("noConnection", "0");
				docInfo.put("sealIndex", "0");
				String batchID;
				// Batch id: the 14-digit timestamp, then six parts and a D. Each part is
				// r.nextInt(36) + '0' added as an int, so it appends a number from 48 to 83, i.e.
				// two digits; the id ends up 14 digits, 12 digits, D.
				batchID = DateFormat.format("yyyyMMddHHmmss", time).toString();
				for (int i = 0; i < 6; i++) {
					Random r = new Random();
					batchID += (r.nextInt(36) + '0');
				}
				batchID += "D";
				KGSealAuth sealAuthSim = new KGSealAuth();
				flag = sealAuthSim.auth(context, copyRight, info == null ? null : info.getKeySN(), time,
						info == null ? null : info.getFileName(), 1);
				if (flag) {
					byte[] pubkey = null;
					if (pubBase64 != null) {
						// The certificate is wrapped in PEM header and footer lines and, like the
						// signature, encoded as UTF-16LE bytes before being handed on; null inputs
						// stay null.
						pubBase64 = "-----BEGIN CERTIFICATE-----\n" + pubBase64 + "\n-----END CERTIFICATE-----\n";
						pubkey = pubBase64.getBytes("UTF-16LE");
					}
					byte[] signature = null;
					if (signBase64 != null) {
						signature = signBase64.getBytes("UTF-16LE");
					}

					errorCode = pdfEditManager.insertKGSignatureByTextBat(txtContent, addSignText, startPageNo, endPageNo,
							posX, posY, userName, docInfo, pubkey, signature, batchID);
				} else {
					errorCode = sealAuthSim.getErrorCode();
				}

			} catch (Exception e1) {
				errorCode = -1;
				e1.printStackTrace();
			}
			unLockScreen();
		} while (false);

		return errorCode;
	}

	/**
	 * Same flow as the text variant, but with no range or text checks and no sealIndex entry,
	 * inserting the signature text at one rectangle for the page range.
	 */
	public int doSaveKGSignatureByPosInDocumentForIndirect(String pubBase64, String signBase64, String signHash,
			String addSignText, RectF pos, int startPageNo, int endPageNo, SignatureInfo info) {
		int errorCode = -1;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		boolean flag = true;
		do {
			lockScreen();

			try {
				Map<String, String> docInfo = new HashMap<String, String>();
				if (info != null) {
					docInfo.put("actWidth", String.valueOf(info.getWidth()));
					docInfo.put("actHeight", String.valueOf(info.getHeight()));
					docInfo.put("CompName", info.getCompName());
					docInfo.put("KeySerial", info.getKeySN());
					docInfo.put("SealSerial", info.getSignSN());
					docInfo.put("KeyName", info.getFileName());
				} else {
					docInfo.put("actWidth", null);
					docInfo.put("actHeight", null);
					docInfo.put("CompName", null);
					docInfo.put("KeySerial", null);
					docInfo.put("SealSerial", null);
					docInfo.put("KeyName", null);
				}
				docInfo.put("bProtectDoc", "1");
				docInfo.put("bEffect", "1");
				docInfo.put("bCertSign", "0");
				docInfo.put("AppName", "iAppPDF(V3.2)");
				docInfo.put("UserName", userName);

				long time = System.currentTimeMillis();
				docInfo.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString());
				docInfo.put("strMd5", signHash);
				docInfo.put("doffSign", "0");
				docInfo.put("DateCheck", "0");
				docInfo.put("noConnection", "0");
				String batchID;
				batchID = DateFormat.format("yyyyMMddHHmmss", time).toString();
				for (int i = 0; i < 6; i++) {
					Random r = new Random();
					batchID += (r.nextInt(36) + '0');
				}
				batchID += "D";
				KGSealAuth sealAuthSim = new KGSealAuth();
				flag = sealAuthSim.auth(context, copyRight, info == null ? null : info.getKeySN(), time,
						info == null ? null : info.getFileName(), 1);
				if (flag) {
					byte[] pubkey = null;
					if (pubBase64 != null) {
						pubBase64 = "-----BEGIN CERTIFICATE-----\n" + pubBase64 + "\n-----END CERTIFICATE-----\n";
						pubkey = pubBase64.getBytes("UTF-16LE");
					}
					byte[] signature = null;
					if (signBase64 != null) {
						signature = signBase64.getBytes("UTF-16LE");
					}
					errorCode = pdfEditManager.insertKGSignatureByPosBatNew(addSignText, startPageNo, endPageNo, pos,
							userName, docInfo, pubkey, signature, batchID);
				} else {
					errorCode = sealAuthSim.getErrorCode();
				}
			} catch (Exception e1) {
				errorCode = -1;
				e1.printStackTrace();
			}
			unLockScreen();
		} while (false);

		return errorCode;
	}

	/**
	 * Validates the range (3001), a non-null rectangle array (3002) and exactly one rectangle per
	 * page (3003) before locking and inserting; e.g. pages 2 to 4 need three rectangles.
	 */
	public int doSaveKGSignatureByPosInDocumentForNew(String pubBase64, String signBase64, String SignedHash,
			String picContent, RectF[] rect, int startPageNo, int endPageNo, SignatureInfo info) {
		int errorCode = -1;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		boolean flag = true;
		do {
			if (startPageNo < 1 || endPageNo > getPageCount() || startPageNo > endPageNo) {
				// invalid page range
				errorCode = 3001;
				break;
			}

			if (null == rect) {
				// no rectangles given
				errorCode = 3002;
				break;
			}
			// endPageNo - startPageNo + 1 is the number of pages covered, both ends included.
			if (rect.length != endPageNo - startPageNo + 1) {
				// rectangle count does not match page count
				errorCode = 3003;
				break;
			}

			lockScreen();

			try {
				Map<String, String> docInfo = new HashMap<String, String>();
				if (info != null) {
					docInfo.put("actWidth", String.valueOf(info.getWidth()));
					docInfo.put("actHeight", String.valueOf(info.getHeight()));
					docInfo.put("CompName", info.getCompName());
					docInfo.put("KeySerial", info.getKeySN());
					docInfo.put("SealSerial", info.getSignSN());
					docInfo.put("KeyName", info.getFileName());
				} else {
					docInfo.put("actWidth", null);
					docInfo.put("actHeight", null);
					docInfo.put("CompName", null);
					docInfo.put("KeySerial", null);
					docInfo.put("SealSerial", null);
					docInfo.put("KeyName", null);
				}
				docInfo.put("bProtectDoc", "1");
				docInfo.put("bEffect", "1");
				docInfo.put("bCertSign", "0");
				docInfo.put("AppName", "iAppPDF(V3.2)");
				docInfo.put("UserName", userName);

				long time = System.currentTimeMillis();
				docInfo.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString());
				docInfo.put("strMd5", SignedHash);
				docInfo.put("doffSign", "0");
				docInfo.put("DateCheck", "0");
				docInfo.put("noConnection", "0");
				docInfo.put("sealIndex", "0");
				String batchID;
				batchID = DateFormat.format("yyyyMMddHHmmss", time).toString();
				for (int i = 0; i < 6; i++) {
					Random r = new Random();
					batchID += (r.nextInt(36) + '0');
				}
				batchID += "D";
				KGSealAuth sealAuthSim = new KGSealAuth();
				flag = sealAuthSim.auth(context, copyRight, info == null ? null : info.getKeySN(), time,
						info == null ? null : info.getFileName(), 1);
				if (flag) {
					byte[] pubkey = null;
					if (pubBase64 != null) {
						pubBase64 = "-----BEGIN CERTIFICATE-----\n" + pubBase64 + "\n-----END CERTIFICATE-----\n";
						pubkey = pubBase64.getBytes("UTF-16LE");
					}
					byte[] signature = null;
					if (signBase64 != null) {
						signature = signBase64.getBytes("UTF-16LE");
					}

					errorCode = pdfEditManager.insertKGSignatureByPosBat(picContent, startPageNo, endPageNo, rect,
							userName, docInfo, pubkey, signature, batchID);
				} else {
					errorCode = sealAuthSim.getErrorCode();
				}

			} catch (Exception e1) {
				errorCode = -1;
				e1.printStackTrace();
			}
			unLockScreen();
		} while (false);
		return errorCode;

	}

	/**
	 * Same checks as the picture variant, but the seal is inserted page by page with its own
	 * rectangle, stopping at the first nonzero code, which is returned.
	 */
	public int doSaveKGSignatureByPosInDocument(String pubBase64, String signBase64, String signedHash,
			String txtContent, RectF[] rect, int startPageNo, int endPageNo, SignatureInfo info) {
		int errorCode = -1;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		boolean flag = true;
		do {
			if (startPageNo < 1 || endPageNo > getPageCount() || startPageNo > endPageNo) {
				// invalid page range
				errorCode = 3001;
				break;
			}

			if (null == rect) {
				// no rectangles given
				errorCode = 3002;
				break;
			}
			if (rect.length != endPageNo - startPageNo + 1) {
				// rectangle count does not match page count
				errorCode = 3003;
				break;
			}

			lockScreen();

			try {
				Map<String, String> docInfo = new HashMap<String, String>();
				if (info != null) {
					docInfo.put("actWidth", String.valueOf(info.getWidth()));
					docInfo.put("actHeight", String.valueOf(info.getHeight()));
					docInfo.put("CompName", info.getCompName());
					docInfo.put("KeySerial", info.getKeySN());
					docInfo.put("SealSerial", info.getSignSN());
					docInfo.put("KeyName", info.getFileName());
				} else {
					docInfo.put("actWidth", null);
					docInfo.put("actHeight", null);
					docInfo.put("CompName", null);
					docInfo.put("KeySerial", null);
					docInfo.put("SealSerial", null);
					docInfo.put("KeyName", null);
				}
				docInfo.put("bProtectDoc", "1");
				docInfo.put("bEffect", "1");
				docInfo.put("bCertSign", "0");
				docInfo.put("AppName", "iAppPDF(V3.2)");
				docInfo.put("UserName", userName);

				long time = System.currentTimeMillis();
				docInfo.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString());
				docInfo.put("strMd5", signedHash);
				docInfo.put("doffSign", "0");
				docInfo.put("DateCheck", "0");
				docInfo.put("noConnection", "0");
				docInfo.put("sealIndex", "0");
				String batchID;
				batchID = DateFormat.format("yyyyMMddHHmmss", time).toString();
				for (int i = 0; i < 6; i++) {
					Random r = new Random();
					batchID += (r.nextInt(36) + '0');
				}
				batchID += "D";
				KGSealAuth sealAuthSim = new KGSealAuth();
				flag = sealAuthSim.auth(context, copyRight, info == null ? null : info.getKeySN(), time,
						info == null ? null : info.getFileName(), 1);
				if (flag) {
					byte[] pubkey = null;
					if (pubBase64 != null) {
						pubBase64 = "-----BEGIN CERTIFICATE-----\n" + pubBase64 + "\n-----END CERTIFICATE-----\n";
						pubkey = pubBase64.getBytes("UTF-16LE");
					}
					byte[] signature = null;
					if (signBase64 != null) {
						signature = signBase64.getBytes("UTF-16LE");
					}
					// Page index i is 0-based while startPageNo is 1-based: start 3 gives index 2
					// and rect[0].
					for (int i = startPageNo - 1; i < endPageNo; i++) {
						RectF rectF = rect[i + 1 - startPageNo];

						errorCode = pdfEditManager.insertKGSignatureByPos(txtContent, i, rectF.left, rectF.top,
								rectF.width(), rectF.height(), userName, docInfo, pubkey, signature, batchID);
						if (errorCode != 0)
							break;
					}
				} else {
					errorCode = sealAuthSim.getErrorCode();
				}

			} catch (Exception e1) {
				errorCode = -1;
				e1.printStackTrace();
			}
			unLockScreen();
		} while (false);

		return errorCode;
	}

	/**
	 * Inserts a single seal at x,y with the given size on the 0-based page thumbImageIndex, with
	 * an empty batch id.
	 */
	public int doSaveKGSignatureByPos(String pubBase64, String signBase64, String SignedHash, String pic_content,
			float sealWidth, float sealHeight, float x, float y, int thumbImageIndex, SignatureInfo info) {
		int errorCode = -1;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		int mv_thumbImageIndex = thumbImageIndex;
		boolean flag = true;
		do {
			lockScreen();

			try {
				Map<String, String> docInfo = new HashMap<String, String>();
				if (info != null) {
					docInfo.put("actWidth", String.valueOf(info.getWidth()));
					docInfo.put("actHeight", String.valueOf(info.getHeight()));
					docInfo.put("CompName", info.getCompName());
					docInfo.put("KeySerial", info.getKeySN());
					docInfo.put("SealSerial", info.getSignSN());
					docInfo.put("KeyName", info.getFileName());
				} else {
					docInfo.put("actWidth", null);
					docInfo.put("actHeight", null);
					docInfo.put("CompName", null);
					docInfo.put("KeySerial", null);
					docInfo.put("SealSerial", null);
					docInfo.put("KeyName", null);
				}
				docInfo.put("bProtectDoc", "1");
				docInfo.put("bEffect", "1");
				docInfo.put("bCertSign", "0");
				docInfo.put("AppName", "iAppPDF(V3.2)");
				docInfo.put("UserName", userName);

				long time = System.currentTimeMillis();
				docInfo.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString());
				docInfo.put("strMd5", SignedHash);
				docInfo.put("doffSign", "0");
				docInfo.put("DateCheck", "0");
				docInfo.put("noConnection", "0");
				KGSealAuth sealAuthSim = new KGSealAuth();
				flag = sealAuthSim.auth(context, copyRight, info == null ? null : info.getKeySN(), time,
						info == null ? null : info.getFileName(), 1);
				if (flag) {
					byte[] pubkey = null;
					if (pubBase64 != null) {
						pubBase64 = "-----BEGIN CERTIFICATE-----\n" + pubBase64 + "\n-----END CERTIFICATE-----\n";
						pubkey = pubBase64.getBytes("UTF-16LE");
					}
					byte[] signature = null;
					if (signBase64 != null) {
						signature = signBase64.getBytes("UTF-16LE");
					}
					errorCode = pdfEditManager.insertKGSignatureByPos(pic_content, mv_thumbImageIndex, x, y, sealWidth,
							sealHeight, userName, docInfo, pubkey, signature, "");
				} else {
					errorCode = sealAuthSim.getErrorCode();
				}
			} catch (Exception e1) {
				errorCode = -1;
				e1.printStackTrace();
			}
		} while (false);
		// The unlock sits after the loop here; the loop body runs once, so it still runs once per
		// call.
		unLockScreen();

		return errorCode;
	}

	/**
	 * Frames the signature's field rect with 5 px padding; page numbers on KGSignature are
	 * 1-based. A padded start below 0 stays at 0, and the frame becomes rectView so
	 * removeAnnotRect can remove it.
	 */
	public void showSignatureRect(KGSignature sign) {

		MyRectView rect_view = null;
		removeAnnotRect();

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		float[] rectFloat = pdfEditManager.getFieldRect(sign.getFieldHandle());

		float[] resultRect = getScreenRectByDocumentRect(sign.getPageNo() - 1, rectFloat);
		float left = resultRect[0];
		float top = resultRect[1];
		float right = resultRect[2];
		float bottom = resultRect[3];

		float displayStartX = 0;
		float displayStartY = 0;
		float displayEndX = 0;
		float displayEndY = 0;

		if (getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			if (resultRect[0] - 5 - getHorizontalMargin() >= 0) {
				displayStartX = resultRect[0] - 5 - getHorizontalMargin();
			}
		} else {
			if (resultRect[0] - 5 >= 0) {
				displayStartX = resultRect[0] - 5;
			}
		}

		if (resultRect[1] - 5 >= 0) {
			displayStartY = resultRect[1] - 5;
		}
		displayEndX = resultRect[2] + 5;
		displayEndY = resultRect[3] + 5;
		rect_view = new MyRectView(this, displayStartX, displayStartY, displayEndX, displayEndY,
				false, view.getWidth(), view.getHeight());
		overlayContainer.addView(rect_view);
		this.rectView = rect_view;
	}
	private Button actionButton;

	/**
	 * pageNo -1 scans every page; otherwise one 0-based page, recorded as pageNo+1. Only fields
	 * whose signature uses the adbe.pkcs7.detached subfilter are returned, each with its field
	 * rect in screen pixels, the key serial from the annotation info when present, and validity
	 * with certificate info when verification passes.
	 */
	public ArrayList<KGSignature> getSignatures(int pageNo){
		KGSignature obj;
		long[] fieldhandles = null;
		long signaturehandle = 0;
		String subFilterString = "";
		float[] rect;
		long annothandle;
		String annotInfo;
		String keySN = null;
		int[] range;
		byte[] data;
		byte[] buff;
		byte[] digestBuff;
		int res,resDigest;
		ArrayList<KGSignature> signatures = new ArrayList<KGSignature>();

		if(pdfEditManager==null){
			pdfEditManager = new PDFEditManager(getIntent(),this,getController());
		}
		if(pageNo == -1){
			int pageCount = ((MuPdfDocument) getController().getDecodeService().document).getPageCount();
			for(int i = 0; i < pageCount; i++){
				fieldhandles = pdfEditManager.getSignatureFieldInPage(i);
				if(fieldhandles != null){
					for(int j=0;j<fieldhandles.length;j++){
						signaturehandle = MuPdfDocument.getSignature(fieldhandles[j]);
						if(signaturehandle!=0){
							subFilterString = pdfEditManager.getSignatureSubfilter(signaturehandle);
							if(subFilterString.equals("adbe.pkcs7.detached")){
								obj = new KGSignature();
								obj.setFieldHandle(fieldhandles[j]);
								obj.setSignatureHandle(signaturehandle);
								obj.setPageNo(i+1);
								rect = pdfEditManager.getFieldRect(fieldhandles[j]);
								float[] user_rect = getScreenRectByDocumentRect(i,rect);
								obj.setX(user_rect[0]);
								obj.setY(user_rect[1]);
								obj.setWidth(user_rect[2]-user_rect[0]);
								obj.setHeight(user_rect[3]-user_rect[1]);

								annothandle = pdfEditManager.getAnnotInField(fieldhandles[j], i);
								annotInfo = pdfEditManager.getAnnotInfo(annothandle);
								if (!TextUtils.isEmpty(annotInfo)) {
									// Item 3 of the parsed annotation info is the key serial, the
									// same item doAddSignatureRect compares with keySN.
									keySN = pdfEditManager.parseAnnotInfo2String(annotInfo)[3];
									obj.setKeySN(keySN);
								}

								range = pdfEditManager.getSignatureByteRange(signaturehandle);
								data = pdfEditManager.getSignatureContent(signaturehandle);
								buff = getByteFromRange(range);
								digestBuff = SignatureTask.getInstance().digest(buff, buff.length);
								res = verifySignature(buff, data);
								resDigest = verifySignature(digestBuff, data);
								// A result of 0 counts as verified; passing with either the raw
								// covered bytes or their digest is enough.
								if (res == 0 || resDigest == 0) {
									String[] infos = SignatureTask.getSignatureCertficateInfo(data);
									obj.setCertInfo(infos);
									obj.setVaild(true);
								}

								signatures.add(obj);
							}
						}
					}
				}
			}
		}else{
			fieldhandles = pdfEditManager.getSignatureFieldInPage(pageNo);
			if(fieldhandles != null){
				for(int j=0;j<fieldhandles.length;j++){
					signaturehandle = MuPdfDocument.getSignature(fieldhandles[j]);
					if(signaturehandle!=0){
						subFilterString = pdfEditManager.getSignatureSubfilter(signaturehandle);
						if(subFilterString.equals("adbe.pkcs7.detached")){
							obj = new KGSignature();
							obj.setFieldHandle(fieldhandles[j]);
							obj.setSignatureHandle(signaturehandle);
							obj.setPageNo(pageNo+1);
							rect = pdfEditManager.getFieldRect(fieldhandles[j]);
							float[] user_rect = getScreenRectByDocumentRect(pageNo,rect);
							obj.setX(user_rect[0]);
							obj.setY(user_rect[1]);
							obj.setWidth(user_rect[2]-user_rect[0]);
							obj.setHeight(user_rect[3]-user_rect[1]);

							annothandle = pdfEditManager.getAnnotInField(fieldhandles[j], pageNo);
							annotInfo = pdfEditManager.getAnnotInfo(annothandle);
							if (!TextUtils.isEmpty(annotInfo)) {
								keySN = pdfEditManager.parseAnnotInfo2String(annotInfo)[3];
								obj.setKeySN(keySN);
							}

							range = pdfEditManager.getSignatureByteRange(signaturehandle);
							data = pdfEditManager.getSignatureContent(signaturehandle);
							buff = getByteFromRange(range);
							digestBuff = SignatureTask.getInstance().digest(buff, buff.length);
							res = verifySignature(buff, data);
							resDigest = verifySignature(digestBuff, data);
							if (res == 0 || resDigest == 0) {
								String[] infos = SignatureTask.getSignatureCertficateInfo(data);
								obj.setCertInfo(infos);
								obj.setVaild(true);
							}
							signatures.add(obj);
						}
					}
				}
			}
		}

		return signatures;
	}

	/**
	 * Only the last signature may be deleted. The listener gets onDelete(true, 0) on success,
	 * (false, -1) when deletion returns -1, nothing for other codes, and (false, 1) when this is
	 * not the last signature.
	 */
	public void deleteSignature(long fieldhandle){
		int result;
		if(pdfEditManager==null){
		    pdfEditManager = new PDFEditManager(getIntent(),this,getController());
		}
		long signaturehandle = MuPdfDocument.getSignature(fieldhandle);
		if(pdfEditManager.isLastSignature(signaturehandle)){
			result = pdfEditManager.deleteSignature(fieldhandle);
        	if(signatureListener!=null){
        		if(result==0){
					signatureListener.onDelete(true, 0);
        		}else if(result==-1){
					signatureListener.onDelete(false, -1);
        		}
        	}
		}else{
        	if(signatureListener!=null){
				signatureListener.onDelete(false, 1);
    		}
		}
	}

	/**
	 * Marks each detached PKCS#7 signature on the page invalid when neither the raw covered bytes
	 * nor their digest verify, then redraws that page, or the whole document when pageNo is -1.
	 */
	public void verifySignature(int pageNo){
		long[] fieldhandles;
		long signaturehandle;
		String subFilterString;
		int[] range;
		byte[] data;
		byte[] buff;
		byte[] digestBuff;
		int res;
		int resDigest;

		if(pdfEditManager==null){
			pdfEditManager = new PDFEditManager(getIntent(),this,getController());
		}
		fieldhandles = pdfEditManager.getSignatureFieldInPage(pageNo);
		if(fieldhandles != null){
			for(int i=0;i<fieldhandles.length;i++){
				signaturehandle = MuPdfDocument.getSignature(fieldhandles[i]);
				if(signaturehandle!=0){
					subFilterString = pdfEditManager.getSignatureSubfilter(signaturehandle);
					if(subFilterString.equals("adbe.pkcs7.detached")){

						range = pdfEditManager.getSignatureByteRange(signaturehandle);
						data = pdfEditManager.getSignatureContent(signaturehandle);
						buff = getByteFromRange(range);
						digestBuff = SignatureTask.getInstance().digest(buff, buff.length);
						res = verifySignature(buff, data);
						resDigest = verifySignature(digestBuff, data);
						if (res != 0 && resDigest != 0) {
							pdfEditManager.setSignatureInvalid(fieldhandles[i],1);
							if(pageNo == -1){
								pdfEditManager.refreshDocument();
							}else{
								pdfEditManager.refreshPage(pageNo);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the progress dialog, then on a worker thread locks the orientation, sets the PFX path
	 * and password, and signs a short fixed byte string; a null result reports failure. Only then
	 * is the signature inserted at the position. Success posts 44 to redraw; 46 always follows to
	 * close the dialog. The callback runs on the worker thread.
	 */
	public void doSaveDigSignByPos(final String pfx_path, final String pfx_pwd, final String signImagePath,
			final int page_num, final float x, final float y, final float image_width, final float image_height, final DigSignCallBack callback) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		showSignProgressDialog();

		new Thread(new Runnable() {
			public void run() {
				lockScreen();
				SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
				PFXUtil.getInstance(context).setPFXInfo(pfx_path, pfx_pwd);
				byte[] data = SignatureTask.getInstance().sign("123".getBytes());
				if (data != null) {
					Message msg = new Message();
					msg.what = 44;
					// The document path comes from the launching intent's data URI, so the intent
					// must point at a file.
					if (pdfEditManager.insertSignatureSM2(signImagePath, page_num, x, y, image_width, image_height, getIntent().getData().getPath(), "123456", null, 1, "", keySN) == 0) {
						callback.onFinish(true, null);
						messageHandler.sendMessage(msg);
					} else {
						callback.onFinish(false, "签名失败");
					}
				} else {
					callback.onFinish(false, "签名失败");
				}
				messageHandler.sendEmptyMessage(46);
				unLockScreen();
			}
		}).start();
	}

	/**
	 * Reports failure at once through the callback when the field is missing. Otherwise, after the
	 * same test signing, the bitmap is saved as JPEG and inserted into the field, and success is
	 * reported once the image was saved and the insert call returns.
	 */
	public void doSaveDigSignByField(final String pfx_path, final String pfx_pwd, final String field_Name, final Bitmap bitmap, final DigSignCallBack callback) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
		if (pdfEditManager.existFieldInDocument(fieldHandle)) {
			showSignProgressDialog();

			new Thread(new Runnable() {
				public void run() {
					lockScreen();
					SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
					PFXUtil.getInstance(context).setPFXInfo(pfx_path, pfx_pwd);
					byte[] data = SignatureTask.getInstance().sign("123".getBytes());
					if (data != null) {
						String pdf_path = getIntent().getData().getPath();

						Message msg = new Message();
						msg.what = 44;
						String signImagePath = FileUtils.getPdfWriteImagePath();
						boolean save_image = FileUtils.saveImage(bitmap, signImagePath, Bitmap.CompressFormat.JPEG, null);
						if (save_image) {
							pdfEditManager.insertSignature(signImagePath, field_Name, pdf_path, "123456", null, 1, keySN);
							callback.onFinish(true, null);
							messageHandler.sendMessage(msg);
						} else {
							callback.onFinish(false, "盖章图片保存失败");
						}
					} else {
						callback.onFinish(false, "签名失败");
					}
					messageHandler.sendEmptyMessage(46);
					unLockScreen();
				}
			}).start();
		}else{
			callback.onFinish(false, "该文档没有签名域");
		}
	}

	/**
	 * Requires KitKat or newer, an existing field and an existing image file; if any check fails
	 * the method returns without notice. Signing uses BLE mode with the key name and container,
	 * and only non-null sign data leads to the insert.
	 */
	public void doSaveDigitallySign(final String signImagePath, final String field_Name, final String key_name, final String containerName) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			if (pdfEditManager == null) {
				pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}
			long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
			if (pdfEditManager.existFieldInDocument(fieldHandle)) {
				File imageFile=new File(signImagePath);
				if(imageFile.exists()){
					showSignProgressDialog();

					new Thread(new Runnable() {
						public void run() {
							lockScreen();

							SignatureTask.getInstance().setDebug(true);
							SignatureTask.getInstance().setMode(SignatureTask.SignMode.BLE);
							byte[] data = SignatureTask.getInstance().getLMSignData("test".getBytes(), key_name, containerName);

							if(data!=null){
								String pdf_path = getIntent().getData().getPath();

								Message msg=new Message();
								msg.what=44;

								pdfEditManager.insertSignature(signImagePath,field_Name,pdf_path,"123456",null,1, keySN);
								messageHandler.sendMessage(msg);
							}else{
								Log.e("IAppPDFActivity", "getP7SignatureDataByKey is null");
							}

							messageHandler.sendEmptyMessage(46);
							unLockScreen();
						}
					}).start();

				}
			}
		}
	}

	/**
	 * Read-only mode only shows the toast. Otherwise it works like the position variant, using TF
	 * mode with the key name and container; the dialog is closed by 46 either way.
	 */
	public void doSaveTFDigitallySign(final String imgpath, final int pageno, final float x, final float y, final float w, final float h, final String containerName, final String key_name) {
		if(readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		} else {
			if (pdfEditManager == null) {
				pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}

			showSignProgressDialog();

			new Thread(new Runnable() {
				public void run() {
					lockScreen();
					SignatureTask.getInstance().setDebug(true);
					SignatureTask.getInstance().setMode(SignatureTask.SignMode.TF);
					byte[] data = SignatureTask.getInstance().getLMSignData("test".getBytes(), key_name, containerName);

					if(data!=null){
						String pdf_path = getIntent().getData().getPath();

						Message msg=new Message();
						msg.what=44;

						pdfEditManager.insertSignatureSM2(imgpath, pageno, x, y , w, h, pdf_path, "123456",null,1, "", keySN);
						messageHandler.sendMessage(msg);
					}else{
						Log.e("IAppPDFActivity", "getTFSignData is null");
					}

					messageHandler.sendEmptyMessage(46);
					unLockScreen();
				}
			}).start();

		}
	}

	/**
	 * Field variant of the TF flow: the bitmap is saved as JPEG and inserted into the field only
	 * when the field exists and signing returned data.
	 */
	public void doSaveTFDigitallySign(final Bitmap bitmap, final String field_Name, final String containerName, final String key_name) {
		if(readOnly){
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else{
			if(pdfEditManager==null){
				pdfEditManager = new PDFEditManager(getIntent(),this,getController());
			}
			long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
			if(pdfEditManager.existFieldInDocument(fieldHandle)){
				showSignProgressDialog();

				new Thread(new Runnable() {
					public void run() {
						lockScreen();
						SignatureTask.getInstance().setDebug(true);
						SignatureTask.getInstance().setMode(SignatureTask.SignMode.TF);
						byte[] data = SignatureTask.getInstance().getLMSignData("test".getBytes(), key_name, containerName);

						if(data!=null){
							String pdf_path = getIntent().getData().getPath();

							Message msg=new Message();
							msg.what=44;

							String signImagePath = FileUtils.getPdfWriteImagePath();
							boolean save_image = FileUtils.saveImage(bitmap, signImagePath, Bitmap.CompressFormat.JPEG, null);
							if (save_image) {
								pdfEditManager.insertSignature(signImagePath,field_Name,pdf_path,"123456",null,1, keySN);
								messageHandler.sendMessage(msg);
							}
						}else{
							Log.e("IAppPDFActivity", "getTFSignData is null");
						}

						messageHandler.sendEmptyMessage(46);
						unLockScreen();
					}
				}).start();
			}
		}
	}

	/**
	 * Returns false for an empty pad without writing anything.
	 */
	public boolean doSavePDFHandWriteViewImage(PDFHandWriteView pdfWriteView, String path){
		if(!pdfWriteView.isEmpty()){
			return FileUtils.savePdfWriteImage(pdfWriteView, path);
		}else{
			return false;
		}
	}

	protected void getCertificate() {

	}

	protected static void sendDataToServer(String data) {
	}

	/**
	 * For a non-empty pad whose image was saved, records a path from getPdfWriteImagePath in
	 * bdeSignImagePath, which message 40 later inserts, and then calls getCertificate.
	 */
	public void doSaveBDESign(PDFHandWriteView pdfWriteView){
		if(!pdfWriteView.isEmpty()){
			String path = FileUtils.getPdfWriteImagePath();
			if(FileUtils.savePdfWriteImage(pdfWriteView, path)){
				bdeSignImagePath = FileUtils.getPdfWriteImagePath();
				getCertificate();
			}
		}
	}


	/**
	 * SHA-1 over the first len bytes of data.
	 */
	private static byte[] sha1Digest(byte[] data, int len) {
		MessageDigest hash = null;
		try {
			hash = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		hash.update(data, 0, len);
		byte[] digest = hash.digest();
		return digest;
	}

	/**
	 * Two uppercase hex digits per byte, e.g. {0x0A, 0xFF} gives "0AFF"; the & 0xFF mask stops
	 * negative bytes from sign-extending into eight digits.
	 */
	private static String toHexString(byte[] buf, int length){
	    StringBuffer sb = new StringBuffer();
	    for(int i = 0; i < length; i++){
	    	String hex = Integer.toHexString(buf[i] & 0xFF);
	    	if(hex.length() == 1) {
	    		hex = '0' + hex;
	    	}
	    	sb.append(hex.toUpperCase());
	    }
	    return sb.toString();
	}
	/**
	 * Stores the offset that message 41 later uses, and passes JSON with id and the hex SHA-1 of
	 * data to sendDataToServer.
	 */
	public static void setPDFSignatureRangeMix(int offs, byte[] data){
		offset = offs;
		byte[] digest = sha1Digest(data, data.length);
		try {
			JSONObject cData = new JSONObject();
			cData.put("id","bde");
			cData.put("digest", toHexString(digest, digest.length));
			sendDataToServer(cData.toString());
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	public static int getPDFSignatureLengthMix() {
		return 4096;
	}

	// Joins the two byte ranges of the opened document that a signature covers.
	public byte[] getByteFromRange(int[] range) {
		// Reads the whole opened file into memory, then appends two slices described by
		// offset,length pairs: {0,100,150,50} joins bytes 0 to 99 with 150 to 199. A null, short
		// or out-of-file range, or a read failure, leaves the result empty.
		ByteArrayOutputStream out1=new ByteArrayOutputStream(4096);
		try {
			@SuppressWarnings("resource")
			FileInputStream in = new FileInputStream(getIntent().getData().getPath());
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			byte[] data = out.toByteArray();
			if (range != null && range.length >= 4
					&& isRangeInside(range[0], range[1], data.length)
					&& isRangeInside(range[2], range[3], data.length)) {
				out1.write(data, range[0], range[1]);
				out1.write(data, range[2], range[3]);
			}
			out1.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out1.toByteArray();
	}

	/**
	 * Written as off <= size - len so that a large off plus len cannot overflow int; e.g. off 90,
	 * len 20, size 100 fails.
	 */
	private static boolean isRangeInside(int off, int len, int size) {
		return off >= 0 && len >= 0 && off <= size - len;
	}

	/**
	 * Inserts on insertPageNo with an id made from the current time to the second, so two notes in
	 * the same second get the same id.
	 */
	public void doSaveTextAnnot(Annotation annotText,float x,float y) {
		if(readOnly){
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else{
			if(pdfEditManager==null){
				pdfEditManager = new PDFEditManager(getIntent(),this,getController());
			}
			if(annotText!=null){
				Date date = new Date(System.currentTimeMillis());
		    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		    	String id = format.format(date);
		    	pdfEditManager.insertAnnotByPos(annotText.getAuthorName(), annotText.getAnnoContent(), insertPageNo, x, y, id);
			}
		}
	}



	/**
	 * Read-only posts 47 so the toast appears on the UI thread; otherwise the sound is stored
	 * under tempsounds by its type name and inserted at x,y on insertPageNo with its audio
	 * parameters.
	 */
	public void doSaveSoundAnnot(Annotation sound,float x,float y) {
		if(readOnly){
			Message msg=new Message();
			msg.what=47;
			messageHandler.sendMessage(msg);
		}else{
			if(pdfEditManager==null){
				pdfEditManager = new PDFEditManager(getIntent(),this,getController());
			}
			pdfEditManager.insertSoundByPosNew(FILEDIR_PATH+ "/tempsounds/"+sound.getUnType(),insertPageNo, x, y, sound.getAuthorName(),sound.getSoundData(),(int)sound.getSoundRate(),(int)sound.getSoundChannels(),(int)sound.getSoundBitspersample());
		}
	}


	/**
	 * Looks up the annotation by the record's page number and x,y strings; only when that handle
	 * exists is the content updated, using the handle stored on the record.
	 */
	public void doUpdateTextAnnotation(Annotation annotText) {
		if (annotText != null) {
			if(pdfEditManager==null){
				pdfEditManager = new PDFEditManager(getIntent(),this,getController());
			}
			long handle = pdfEditManager.getAnnotHandle(Integer.parseInt(annotText.getPageNo()),
					Float.parseFloat(annotText.getX()), Float.parseFloat(annotText.getY()));
			if (pdfEditManager.existFieldInDocument(handle)) {
				pdfEditManager.updateAnnotContent(annotText.getAnnotHandle(),
						annotText.getAnnoContent());
			}
		}
	}


	/**
	 * Deletes the annotation found at the record's page and position and redraws the current page.
	 */
	public void doDeleteTextAnnotation(Annotation annotation) {
		if (annotation != null) {
			if(pdfEditManager==null){
				pdfEditManager = new PDFEditManager(getIntent(),this,getController());
			}
			long handle = pdfEditManager.getAnnotHandle(Integer.parseInt(annotation.getPageNo()),
					Float.parseFloat(annotation.getX()), Float.parseFloat(annotation.getY()));
			if (pdfEditManager.existFieldInDocument(handle)) {
				pdfEditManager.deleteOneSignature(handle);
				pdfEditManager.refreshPage(getCurrentPageNo());
			}
		}
	}

	/**
	 * Deletes the given sound file when it exists; an empty path does nothing.
	 */
	public void doCloseSoundAnnot(String path) {
		if (!path.equals("")) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}

	}

    /**
     * Deletes the annotation found at the record's position, redraws the current page, and removes
     * the sound file when a path is given.
     */
    public void doDeleteSoundAnnot(Annotation mAnnotation, String pathName) {
        if (mAnnotation != null) {
            if (pdfEditManager == null)
                pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
            long annot = pdfEditManager.getAnnotHandle(Integer.parseInt(mAnnotation.getPageNo()), Float.parseFloat(mAnnotation.getX()), Float.parseFloat(mAnnotation.getY()));
            if (pdfEditManager.existFieldInDocument(annot)) {
                pdfEditManager.deleteOneSignature(annot);
                pdfEditManager.refreshPage(getCurrentPageNo());
                if (!TextUtils.isEmpty(pathName)) {
                    File file = new File(pathName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

    }

    /**
     * Signs with the shared signature task and returns its output.
     */
    public static byte[] pdfSignature(byte[] buff) {
        return SignatureTask.getInstance().sign(buff);
    }

    public static int getPDFSignatureLength() {
        return SignatureTask.getInstance().getLength();
    }

    /**
     * Callers pass the signed bytes first and the signature data second; they reach
     * verifyP7SignData in the opposite order. getSignatures and verifySignature(int) treat a
     * result of 0 as verified.
     */
    public int verifySignature(byte[] certificate, byte[] buff) {
        return SignatureTask.getInstance().verifyP7SignData(buff, certificate);
    }

    /**
     * Undoes only a lock that lockScreen applied; without one, nothing changes.
     */
    public void unLockScreen() {
        if (canLockScreen) {
            SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.UNSPECIFIED);
            canLockScreen = false;
        }
    }

    public void showToastText(int duration, int resourceId, Object... formatArgs) {
        Toast.makeText(getApplicationContext(), getResources().getString(resourceId, formatArgs), duration).show();
    }

    public void showToastText(int duration, String text) {
        Toast.makeText(getApplicationContext(), text, duration).show();
    }

    public OutlineLink getCurrentOutline() {
        return getController().getCurrentOutline();
    }

    public List<OutlineLink> getOutlineList() {
        return getController().getDecodeService().getOutline();
    }

    public void gotoOutlineItem(OutlineLink outlineLink) {
        getController().gotoOutlineItem(outlineLink);
    }

    /**
     * Counts, over all pages, the annotations whose author matches.
     */
    protected int getAnnotationCount(String author) {

        int pageCounts = getController().getDocumentModel().getPageCount();
        int number = 0;

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        for (int n = 0; n < pageCounts; n++) {
            long context = pdfEditManager.getPageHandle(n);
            long[] annot;
            annot = MuPdfDocument.getAnnotations(context, author);
            number += annot.length;
        }

        return number;
    }

    /**
     * currentLastPage is 1-based. Returns true as soon as one annotation on that page (by author,
     * or all when the author is empty) was created after updateTime; an unparsable time sets the
     * result to false and the scan goes on.
     */
    public boolean hasNewAnnotInPage(int currentLastPage, String author, long updateTime) {
        long[] annot;
        boolean hasNew = false;

        Date date = new Date(updateTime);
        String creatTime = "";

        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        }
        long context = pdfEditManager.getPageHandle(currentLastPage - 1);
        if (author.equals(""))
            annot = MuPdfDocument.getAllAnnotations(context);
        else
            annot = MuPdfDocument.getAnnotations(context, author);

        for (int j = 0; j < annot.length; j++) {
            try {
                creatTime = CommonMethodAndStringUtil.formatDateTime(MuPdfDocument.getAnnotCreateTime(annot[j]));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = sdf.parse(creatTime);
                if (date.before(date1)) {
                    hasNew = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                hasNew = false;
            }
        }
        return hasNew;
    }

    /**
     * Same test over every page, using create times already formatted by getAnnotationsForList.
     */
    public boolean hasNewAnnot(String author, long updateTime) {
        boolean hasNew = false;

        Date date = new Date(updateTime);
        String creatTime = "";
        List<Annotation> annotations = getAnnotationsForList(author, "");

        for (Annotation annotation : annotations) {
            try {
                creatTime = annotation.getCreateTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = sdf.parse(creatTime);
                if (date.before(date1)) {
                    hasNew = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                hasNew = false;
            }
        }

        return hasNew;
    }

    /**
     * Builds short Annotation records (text content for Text only, author, 1-based page, subtype,
     * create time, id) for Postil, Text, Sign, Stamp and Sound annotations. An author filter takes
     * priority over styleName, and the author name from annotation info item 1 is preferred over
     * the stored author.
     */
    protected ArrayList<Annotation> getAnnotationsForList(String author, String styleName) {

        ArrayList<Annotation> annotationsList = new ArrayList<Annotation>();
        int pageCounts = getController().getDocumentModel().getPageCount();

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        for (int j = 0; j < pageCounts; j++) {
            long context = pdfEditManager.getPageHandle(j);
            long[] annot;

            if (author.equals("")) {

                if (styleName.equals("")) {
                    annot = MuPdfDocument.getAllAnnotations(context);
                } else {
                    annot = MuPdfDocument.getAllAnnotationsBySubType(context, styleName);
                }
            } else {
                annot = MuPdfDocument.getAnnotations(context, author);
            }
            Log.v("IAppPDFActivity","getAnnotationsForList length = " + annot.length);
            for (int i = 0; i < annot.length; i++) {

                String subType = MuPdfDocument.getAnnotSubType(annot[i]);
                String annotInfo = MuPdfDocument.getAnnotInfo(annot[i]);
                Log.d("Kevin", "List getAnnotInfo : " + annotInfo + " , " + subType);
                String author_Name = "";
                if (!TextUtils.isEmpty(annotInfo)) {
                    if (pdfEditManager == null)
                        pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
                    String[] result = pdfEditManager.parseAnnotInfo2String(annotInfo);
                    author_Name = result[1];
                }
                if (subType.equals("Postil") || subType.equals("Text") || subType.equals("Sign") || subType.equals("Stamp") || subType.equals("Sound")) {
                    Annotation mAnnotation = new Annotation();

                    if (subType.equals("Text")) {
                        mAnnotation.setAnnoContent(MuPdfDocument.getAnnotText(annot[i]));
                    }

                    if (!author_Name.equals("")) {
                        mAnnotation.setAuthorName(author_Name);
                    } else {
                        mAnnotation.setAuthorName(MuPdfDocument.getAnnotAuthor(annot[i]));
                    }
                    mAnnotation.setPageNo(String.valueOf(j + 1));
                    mAnnotation.setStyleName(subType);
                    mAnnotation.setCreateTime(CommonMethodAndStringUtil.formatDateTime(MuPdfDocument.getAnnotCreateTime(annot[i])));
                    mAnnotation.setAnnotId(MuPdfDocument.getAnnotId(annot[i]));

                    annotationsList.add(mAnnotation);
                }
            }
        }
        return annotationsList;
    }

    /**
     * Toolbar_type = 0: 批注 Toolbar_type = 1: 插图 Toolbar_type = 2: 文本批注
     * Toolbar_type = 3: 签章(印章和手写签名) Toolbar_type = 4: 语音
     */
    protected ArrayList<Annotation> getAnnotationNewList(int type) {
        return getAnnotationNewList(userName, type);
    }

    /**
     * Toolbar type 0, or any value not listed, means no subtype filter.
     */
    protected ArrayList<Annotation> getAnnotationNewList(String userName,
                                                         int Toolbar_type) {
        String styleName = "";
        switch (Toolbar_type) {
            case 0:
                break;
            case 1:
                styleName = "Stamp";
                break;
            case 2:
                styleName = "Text";
                break;
            case 3:
                styleName = "Sign";
                break;
            case 4:
                styleName = "Sound";
                break;
        }

        return getAnnotationsForList(userName, styleName);
    }

    /**
     * Toolbar_type = 0: 批注 Toolbar_type = 1: 插图 Toolbar_type = 2: 文本批注
     * Toolbar_type = 3: 签章(印章和手写签名) Toolbar_type = 4: 语音
     */
    protected ArrayList<Annotation> getAnnotationList(int type) {
        return getAnnotationList(userName, type);
    }

    /**
     * Same type mapping as getAnnotationNewList, but the full records come from
     * collectAnnotations.
     */
    protected ArrayList<Annotation> getAnnotationList(String userName,
                                                      int Toolbar_type) {
        String styleName = "";
        switch (Toolbar_type) {
            case 0:
                break;
            case 1:
                styleName = "Stamp";
                break;
            case 2:
                styleName = "Text";
                break;
            case 3:
                styleName = "Sign";
                break;
            case 4:
                styleName = "Sound";
                break;
        }

        return collectAnnotations(userName, styleName);

    }

    /**
     * Full records for listing. Sound carries its audio parameters and raw data; other non-Text
     * types carry vector data or, failing that, a path under signaturePath built from the
     * annotation type. Position is the user-space rect, reinterpreted for 90 and 270 degree pages
     * when width or height is negative. The shared actWidth, actHeight and rotate are overwritten
     * per page.
     */
    private synchronized ArrayList<Annotation> collectAnnotations(String author, String styleName) {
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;
        ArrayList<Annotation> annotationsList = new ArrayList<Annotation>();

        int pageCounts = muPdfDocument.getPageCount();

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());

        for (int j = 0; j < pageCounts; j++) {
            long context = pdfEditManager.getPageHandle(j);
            long[] annot;

            if (author.equals("")) {

                if (styleName.equals("")) {
                    annot = MuPdfDocument.getAllAnnotations(context);
                } else {
                    annot = MuPdfDocument.getAllAnnotationsBySubType(context, styleName);
                }
            } else {
                annot = MuPdfDocument.getAnnotations(context, author);
            }

            Log.v("IAppPDFActivity","length = " + annot.length);
            for (int i = 0; i < annot.length; i++) {
                String subType = MuPdfDocument.getAnnotSubType(annot[i]);
                // Lookup by author does not filter by type, so the style filter is applied again
                // here.
                if (!styleName.equals("") && !subType.equals(styleName))
                    continue;

                String annotInfo = MuPdfDocument.getAnnotInfo(annot[i]);
                Log.d("Kevin", "getAnnotInfo : " + annotInfo + " , " + subType);
                String author_Name = "";
                if (!TextUtils.isEmpty(annotInfo)) {
                    if (pdfEditManager == null)
                        pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
                    String[] result = pdfEditManager.parseAnnotInfo2String(annotInfo);
                    author_Name = result[1];
                }

                if (subType.equals("Postil") || subType.equals("Text") || subType.equals("Sign") || subType.equals("Stamp") || subType.equals("Sound")) {
                    Annotation mAnnotation = new Annotation();


                    if (subType.equals("Text")) {
                        mAnnotation.setAnnoContent(MuPdfDocument.getAnnotText(annot[i]));
                    } else if (subType.equals("Sound")) {
                        mAnnotation.setSoundRate(MuPdfDocument.getAnnotSoundRate(annot[i]));
                        mAnnotation.setSoundChannels(MuPdfDocument.getAnnotSoundChannels(annot[i]));
                        mAnnotation.setSoundBitspersample(MuPdfDocument.getAnnotSoundBitspersample(annot[i]));
                        mAnnotation.setSoundData(MuPdfDocument.getAnnotSoundRaw(annot[i]));
                    } else {
                        String vector = MuPdfDocument.getAnnotVerctorData(annot[i]);
                        Log.v("Kevin", "vector = "
                                + vector);
                        if (!TextUtils.isEmpty(vector)) {
                            mAnnotation.setAnnoContent(vector);
                        } else {
                            String um_type = MuPdfDocument.getAnnotType(annot[i]);

                            if (!TextUtils.isEmpty(um_type)) {
                                mAnnotation.setAnnoContent(signaturePath + um_type);
                                mAnnotation.annotSignature = null;
                            }

                        }
                    }

                    if (!author_Name.equals("")) {
                        mAnnotation.setAuthorName(author_Name);
                    } else {
                        mAnnotation.setAuthorName(MuPdfDocument.getAnnotAuthor(annot[i]));
                    }
                    String curDateTime = MuPdfDocument.getAnnotModifyTime(annot[i]);
                    mAnnotation.setCurDateTime(CommonMethodAndStringUtil.formatDateTime((curDateTime)));
                    mAnnotation.setPageNo(String.valueOf(j + 1));

                    mAnnotation.setStyleName(subType);
                    mAnnotation.setUnType(MuPdfDocument.getAnnotType(annot[i]));
                    Log.d("Kevin", "getAnnotType : " + MuPdfDocument.getAnnotType(annot[i]));
                    float[] mDataCoords = MuPdfDocument.getAnnotRectToUser(context, annot[i]);

                    // Keys are 1-based, so an entry for every page must be present in both maps.
                    rotate = pageRatotes.get(j + 1);

                    RectF page_rectF = pageBounds.get(j + 1);
                    actWidth = page_rectF.right - page_rectF.left;
                    actHeight = page_rectF.bottom - page_rectF.top;

                    String x = String.valueOf(mDataCoords[0]);
                    String y = String.valueOf(mDataCoords[1]);
                    float w = mDataCoords[2] - mDataCoords[0];
                    float h = mDataCoords[3] - mDataCoords[1];

                    String width = String.valueOf(w);
                    String height = String.valueOf(h);
                    // A negative extent means the rectangle is stored in rotated page space
                    if (w < 0 || h < 0) {
                        float Rw = 0, Rh = 0;
                        // At 90 degrees y takes the fourth value and height is c1 - c3. At 270
                        // width and height swap and the origin is mirrored: x = c0 - Rw, y = c3 -
                        // Rh. E.g. c = {300,100,200,160} gives Rw 100, Rh 60, x 200, y 100. Other
                        // angles keep the raw values.
                        switch (rotate) {
                            case 90:
                                x = String.valueOf(mDataCoords[0]);
                                y = String.valueOf(mDataCoords[3]);
                                width = String.valueOf(mDataCoords[2] - mDataCoords[0]);
                                height = String.valueOf(mDataCoords[1] - mDataCoords[3]);
                                break;
                            case 270:
                                Rw = mDataCoords[0] - mDataCoords[2];
                                Rh = mDataCoords[3] - mDataCoords[1];

                                width = String.valueOf(Rw);
                                height = String.valueOf(Rh);

                                float top_y1 = actHeight - mDataCoords[0];
                                float top_x1 = actWidth - mDataCoords[3];

                                x = String.valueOf(actHeight - Rw - top_y1);
                                y = String.valueOf(actWidth - Rh - top_x1);
                                break;
                            default:
                                break;
                        }

                    }
                    mAnnotation.setX(x);
                    mAnnotation.setY(y);
                    mAnnotation.setWidth(width);
                    mAnnotation.setHeight(height);

                    mAnnotation.setAnnotHandle(annot[i]);
                    mAnnotation.setAnnotId(MuPdfDocument.getAnnotId(annot[i]));
                    mAnnotation.setAuthorId("");
                    String annot_createTime = MuPdfDocument.getAnnotCreateTime(annot[i]);

                    // Uses the modify time when no create time is stored.
                    mAnnotation.setCreateTime(CommonMethodAndStringUtil.formatDateTime((TextUtils.isEmpty(annot_createTime) ? curDateTime : annot_createTime)));
                    annotationsList.add(mAnnotation);
                }
            }

        }
        return annotationsList;


    }

    protected void setAllAnnotationsVisible(boolean isVisible) {
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;

        int pageCounts = muPdfDocument.getPageCount();

        for (int i = 0; i < pageCounts; i++) {

            MuPdfDocument.setAllAnnotVisibleInPage(muPdfDocument.getDocumentHandle(), i, isVisible);

        }
    }

    protected void setAllFieldVisibleInPage(String fieldName, boolean isVisible) {

        MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;

        int pageCounts = muPdfDocument.getPageCount();

        for (int i = 0; i < pageCounts; i++) {

            MuPdfDocument.setAllFieldVisibleInPage(muPdfDocument.getDocumentHandle(), i, fieldName, isVisible);

        }

    }

    /**
     * For the author's annotations that have a known author name, sets the whole flag to 0 to show
     * or 2 to hide, which also replaces any other bits such as the 0x80 read-only mark, then
     * updates each page.
     */
    protected void setAnnotationsVisible(boolean visible, String author) {
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;

        int pageCounts = muPdfDocument.getPageCount();

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());

        for (int j = 0; j < pageCounts; j++) {

            long context = pdfEditManager.getPageHandle(j);
            long[] annot;

            annot = MuPdfDocument.getAnnotations(context, author);
            for (int i = 0; i < annot.length; i++) {

                String annotInfo = MuPdfDocument.getAnnotInfo(annot[i]);
                String author_Name = "";
                if (!TextUtils.isEmpty(annotInfo)) {
                    author_Name = pdfEditManager.parseAnnotInfo2String(annotInfo)[1];
                }

                if (author_Name.equals("")) {
                    author_Name = MuPdfDocument.getAnnotAuthor(annot[i]);
                }

                if (!author_Name.equals("")) {
                    if (visible)
                        MuPdfDocument.setAnnotFlag(annot[i], 0);
                    else
                        MuPdfDocument.setAnnotFlag(annot[i], 2);
                }

            }

            pdfEditManager.updatePage(j);

        }
    }

    /**
     * Maps a screen point to page units for height-aligned pages, using the current view page as
     * insertPageNo. The page's drawn left and right (stored as top and bottom) give its width; x =
     * actWidth*(scrollX + x - left + 4)/width and y uses the same scale on scrollY + y + 4. E.g. a
     * 612-unit page drawn 1224 px wide from 0 maps x 100 to 52. Returns {-1,-1} with no current
     * page.
     */
    public float[] getInsertXYForSinglePage(float x, float y, boolean hasWater, int insertPage) {

        ViewerActivityController ctrl = getController();
        float[] result = new float[2];
        insertPageNo = ctrl.getDocumentModel().getCurrentViewPageIndex();
        float imagezoom = ctrl.getZoomModel().getZoom();

        Page page = ctrl.getDocumentModel().getCurrentPageObject();

        if (page == null) {
            result[0] = -1.0f;
            result[1] = -1.0f;

        } else {
            RectF rectF = page.getBounds(imagezoom);
            Log.d("Kevin", "rectF : " + rectF.toString());
            float top = rectF.left;
            float bottom = rectF.right;
            float delta = getHorizontalMargin();

            if (pdfEditManager == null)
                pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
            RectF pageBounds = pdfEditManager.getPageBounds(insertPageNo);

            actWidth = pageBounds.width();
            actHeight = pageBounds.height();

            rotate = pdfEditManager.getPageRotate(insertPageNo);

            Log.d("Kevin", "rectF : " + actWidth + "       h : " + actHeight);

            // When the view is not scrolled horizontally the scroll term is simply left out.
            if (view.getView().getScrollX() == 0)
                result[0] = actWidth * (x - top + 4.0f) / (bottom - top);
            else
                result[0] = actWidth * (view.getView().getScrollX() + x - top + 4.0f) / (bottom - top);


            result[1] = actWidth * (view.getView().getScrollY() + y + 4.0f) / (bottom - top);

            Log.d("Kevin", " x : " + view.getView().getScrollX() + "       y : " + view.getView().getScrollY() + "     delta : " + delta * imagezoom);
        }
        return result;
    }

    /**
     * Maps a screen point to page units for width-aligned scrolling. A point above the current
     * page goes to the previous page (not below 0), one below it to the next (not past the last),
     * else the current page; that choice becomes insertPageNo. The scale is actHeight over the
     * drawn height: a 792-unit page drawn 1584 px tall from top 0 maps y 96 to 50.
     */
    public float[] getInsertXY(float x, float y, boolean hasWater, int insertPage) {
        ViewerActivityController ctrl = getController();
        float[] result = new float[2];
        int pageNo = ctrl.getDocumentModel().getCurrentViewPageIndex();
        float imagezoom = ctrl.getZoomModel().getZoom();
        Page page = ctrl.getDocumentModel().getCurrentPageObject();
        int pagecount = getController().getDocumentModel().getPageCount();
        if (page == null) {
            // tips : 页码已无
            result[0] = -1.0f;
            result[1] = -1.0f;

        } else {
            RectF rectF = page.getBounds(imagezoom);
            float top = rectF.top;
            float bottom = rectF.bottom;
            float left = rectF.left;
            float right = rectF.right;

            // Only the neighbouring page is considered, so a point two pages away still maps to
            // the adjacent page.
            if ((view.getView().getScrollY() + y) < (int) rectF.top) {
                insertPageNo = pageNo - 1;
                if (insertPageNo < 0) {
                    insertPageNo = 0;
                }

                rectF = getController().getDocumentModel()
                        .getPageByDocIndex(insertPageNo).getBounds(imagezoom);
                top = rectF.top;
                bottom = rectF.bottom;
            } else if ((view.getView().getScrollY() + y) > bottom) {
                insertPageNo = pageNo + 1;
                Log.d("Kevin", "insertPageNo : " + insertPageNo);
                if (insertPageNo == pagecount) {
                    insertPageNo = pagecount - 1;
                }
                rectF = getController().getDocumentModel()
                        .getPageByDocIndex(insertPageNo).getBounds(imagezoom);
                top = rectF.top;
                bottom = rectF.bottom;
            } else {
                insertPageNo = pageNo;
            }

            if (pdfEditManager == null)
                pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
            RectF pageBounds = pdfEditManager.getPageBounds(insertPageNo);

            actWidth = pageBounds.width();
            actHeight = pageBounds.height();

            rotate = pdfEditManager.getPageRotate(insertPageNo);

            // The +4 here cancels the -4 that several callers subtract from frame corners before
            // calling.
            result[0] = (view.getView().getScrollX() + x + 4.0f) * actHeight / (bottom - top);
            result[1] = (view.getView().getScrollY() + y + 4.0f - top) * actHeight / (bottom - top);
        }
        return result;
    }

    /**
     * Releases the handwriting lock and orientation and clears strokes; the given view is removed
     * unless the overlay handwriting mode owns it.
     */
    public void doCloseHandwriteInfo(View view, PDFHandWriteView handWriteView) {
        isLocked = false;
        unLockScreen();
        if (handWriteView != null) {
            handWriteView.doClearHandwriteInfo();
        }
        if (!isSupportEbenT7Mode)
            overlayContainer.removeView(view);
    }
	private Toast tipToast;
	private String extraInfo = "";

	/**
	 * Exports the strokes' bounding area as PNG or JPEG, optionally with a timestamp drawn on,
	 * maps its top-left to page units with the converter for the current alignment, and inserts it
	 * on insertPageNo. Sizes are pixels times page units per pixel, divided by zoom. A failed save
	 * or an unmapped point posts 2102.
	 */
	private void saveHandwriteBitmap(boolean isRefresh, boolean isPng,
			PDFHandWriteView handWriteView, boolean needTimeStamp) {
		if (this.pdfEditManager == null) {
			this.pdfEditManager = new PDFEditManager(getIntent(),
					this, this.getController());
		}
		Bitmap.CompressFormat compressFormat = null;
		if (isPng) {
			compressFormat = Bitmap.CompressFormat.PNG;
		} else {
			compressFormat = Bitmap.CompressFormat.JPEG;
		}
		RectF rectF = handWriteView.getAdjustiveCoordinatesRect(1);
		Bitmap saveBitmap = handWriteView.exportToBitmapArea(rectF);

		// 如果需要添加时间戳，则以图片的形式，给签名图片添加时间戳信息，然后以签名图片的方式，插入PDF文档中
		if (needTimeStamp) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			saveBitmap = BitmapUtil.addTimeStamp(saveBitmap, timeStampText, 22.0F,
					Color.BLACK, dm.widthPixels - rectF.left);
		}

		Message msg = new Message();
		String path = FileUtils.getPdfWriteImagePath();
		boolean save_flag = com.almetix.signature.commen.FileUtils.saveImage(
				saveBitmap, path, compressFormat, null);
		if (save_flag) {

			float imagezoom = ((GLView) view).getBase().getZoomModel().getZoom();
			// 添加时间戳后图片尺寸发生变化，按新图片大小重新计算区域
			if (needTimeStamp) {
				// The timestamp changes the image size, so the target rect is rebuilt from the new
				// bitmap size at the same top-left.
				rectF = new RectF(rectF.left, rectF.top, rectF.left + saveBitmap.getWidth(),
						rectF.top + saveBitmap.getHeight());
			}
			float insertW;
			float insertH;
			float[] insertXY;
			if (this.getController().getBookSettings().pageAlign
					.equals(PageAlign.HEIGHT)) {
				insertXY = this.getInsertXYForSinglePage(rectF.left, rectF.top,
						true, 0);
				// In height alignment the drawn page width excludes both side margins: view 1080,
				// margin 90, page 612, zoom 1 gives 0.68 units per pixel, so a 200 px box is 136
				// units.
				insertW = rectF.width() * actWidth
						/ (view.getWidth() - 2 * getHorizontalMargin())
						/ imagezoom;
				insertH = rectF.height() * actWidth
						/ (view.getWidth() - 2 * getHorizontalMargin())
						/ imagezoom;

			} else {

				insertXY = getInsertXY(rectF.left, rectF.top, true, 0);
				insertW = rectF.width() * actWidth / view.getWidth() / imagezoom;
				insertH = rectF.height() * actWidth / view.getWidth()
						/ imagezoom;

			}

			// -1 means the point maps to no page; 2102 removes the spinner and shows the failure
			// toast.
			if (insertXY[0] == -1) {
				msg.what = 2102;
				messageHandler.sendMessage(msg);
				return;
			}

			// PNG 图片需要额外传入 RGB 字节数据
			byte[] imageData = null;
			// PNG inserts also pass the bitmap's RGB bytes with a bit depth of 8.
			if (isPng) {
				imageData = bitmapToRgbBytes(saveBitmap);
			}
			if (isPng) {
				this.pdfEditManager.insertImageByPosWithPNG(path, insertPageNo,
						insertXY[0], insertXY[1], insertW, insertH,
						(int) rectF.width(), (int) rectF.height(), userName,
						imageData, 8);
			} else {
				Log.v("ViewLog", "insertXY = " + insertXY[0] + "," + insertXY[1]);
				this.pdfEditManager.insertImageByPos(path, insertPageNo,
						insertXY[0], insertXY[1], insertW, insertH, userName);
			}
		} else {
			msg.what = 2102;
			messageHandler.sendMessage(msg);
			return;
		}
	}

	/**
	 * Converts the strokes to vector text and inserts them at the mapped position with the same
	 * size rules as the bitmap save. An unmapped point posts 2102 and inserts nothing.
	 */
	private void saveVectorHandwrite(boolean isRefresh,
			PDFHandWriteView handWriteView) {
		if (this.pdfEditManager == null) {
			this.pdfEditManager = new PDFEditManager(getIntent(),
					this, this.getController());
		}
		Message msg = new Message();
		float imagezoom = ((GLView) view).getBase().getZoomModel().getZoom();
		// 计算出手写画布的区域，剪切出正确的显示出来
		RectF rectF = handWriteView.getAdjustiveCoordinatesRect(1);
		String info2 = null;
		float insertW;
		float insertH;
		float[] insertXY;

		Log.d("iAppPDF.so", "handwriteview rect = " + rectF);

		if (this.getController().getBookSettings().pageAlign
				.equals(PageAlign.HEIGHT)) {
			insertXY = this.getInsertXYForSinglePage(rectF.left, rectF.top,
					true, 0);
			insertW = rectF.width() * actWidth
					/ (view.getWidth() - 2 * getHorizontalMargin()) / imagezoom;
			insertH = rectF.height() * actWidth
					/ (view.getWidth() - 2 * getHorizontalMargin()) / imagezoom;
			// 90 and 270 degrees are swapped (360 minus the angle) before being handed to
			// getVertorInfo; the swapped value stays in the shared rotate.
			if (this.rotate == 90 || this.rotate == 270) {
				this.rotate = 360 - rotate;
			}

			info2 = handWriteView.getVertorInfo(
					(int) (view.getView().getWidth() - 2 * this
							.getHorizontalMargin()), DM.density, this
							.getController().getZoomModel().getZoom(),
					actWidth, rectF.left, rectF.bottom, rectF.right, rectF.top,
					1, this.rotate);
		} else {
			insertXY = getInsertXY(rectF.left, rectF.top, true, 0);

			// 计算出写入的坐标，作为签名的

			insertW = rectF.width() * actWidth / view.getWidth() / imagezoom;
			insertH = rectF.height() * actWidth / view.getWidth() / imagezoom;

			if (this.rotate == 90 || this.rotate == 270) {
				this.rotate = 360 - rotate;
			}
			info2 = handWriteView.getVertorInfo(view.getView().getWidth(), DM.density,
					this.getController().getZoomModel().getZoom(), actWidth,
					rectF.left, rectF.bottom, rectF.right, rectF.top, 1,
					this.rotate);
		}

		Log.d("iAppPDF.so", "doSaveVectorHandwriteInfo insertW = " + insertW
				+ ", insertH = " + insertH);
		Log.d("iAppPDF.so", "doSaveVectorHandwriteInfo insertXY = "
				+ insertXY[0] + ", " + insertXY[1]);
		if (insertXY[0] == -1) {
			msg.what = 2102;
			this.messageHandler.sendMessage(msg);
			return;
		} else {
			// 调用SO库，修改PDF文档，把手写路径加入到PDF文档中

			this.pdfEditManager.insertVectorByPos(info2, insertPageNo,
					insertXY[0], insertXY[1], insertW, insertH, userName, "");
		}
	}
	/**
	 * Places the handwriting as a seal image carrying the certificate and image codes and the seal
	 * metadata, using null identity values when no info is given. Posts 2101 with refresh on
	 * success, and 2102 when saving fails or the point maps to no page.
	 */
	public void doSaveKGSignatureInfo(byte[] certCode, byte[] imageCode, String strSealData,
											  SignatureInfo signatureInfo,PDFHandWriteView handwriteview){
		if (this.pdfEditManager == null) {
			this.pdfEditManager = new PDFEditManager(getIntent(),
					this, this.getController());
		}
		PDFHandWriteView handWriteView = handwriteview;
		RectF rectF = handWriteView.getAdjustiveCoordinatesRect(1);
		Bitmap saveBitmap = handWriteView.exportToBitmapArea(rectF);

		Message msg = new Message();
		String path = FileUtils.getPdfWriteImagePath();
		boolean save_flag = com.almetix.signature.commen.FileUtils.saveImage(
				saveBitmap, path, Bitmap.CompressFormat.JPEG, null);
		if (save_flag) {

			float imagezoom = ((GLView) view).getBase().getZoomModel()
					.getZoom();
			float insertW;
			float insertH;
			float[] insertXY;
			if (this.getController().getBookSettings().pageAlign
					.equals(PageAlign.HEIGHT)) {
				insertXY = this.getInsertXYForSinglePage(rectF.left, rectF.top,
						true, 0);
				insertW = rectF.width() * actWidth
						/ (view.getWidth() - 2 * getHorizontalMargin())
						/ imagezoom;
				insertH = rectF.height() * actWidth
						/ (view.getWidth() - 2 * getHorizontalMargin())
						/ imagezoom;

			} else {

				insertXY = getInsertXY(rectF.left, rectF.top, true, 0);
				insertW = rectF.width() * actWidth / view.getWidth() / imagezoom;
				insertH = rectF.height() * actWidth / view.getWidth()
						/ imagezoom;

			}

			if (insertXY[0] == -1) {
				msg.what = 2102;
				messageHandler.sendMessage(msg);
				return;
			}
			HashMap<String, String> keyParam = new HashMap<String, String>();
			if(signatureInfo!=null){
				keyParam.put("actWidth", String.valueOf(signatureInfo.getWidth()));
				keyParam.put("actHeight", String.valueOf(signatureInfo.getHeight()));
				keyParam.put("CompName", signatureInfo.getCompName());
				keyParam.put("KeySerial", signatureInfo.getKeySN());
				keyParam.put("SealSerial", signatureInfo.getSignSN());
				keyParam.put("KeyName", signatureInfo.getFileName());
			}else{
				keyParam.put("actWidth",  null);
				keyParam.put("actHeight", null);
				keyParam.put("CompName",  null);
				keyParam.put("KeySerial", null);
				keyParam.put("SealSerial", null);
				keyParam.put("KeyName",null);
			}
			keyParam.put("bProtectDoc", "1");
			keyParam.put("bEffect", "1");
			keyParam.put("bCertSign", "0");
			keyParam.put("AppName", "iAppPDF(V3.2)");
			keyParam.put("UserName", userName);// 用户名
			long currentTime = System.currentTimeMillis();//获得系统时间
			keyParam.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", currentTime).toString());//盖章时间
			keyParam.put("strMd5", strSealData);

			keyParam.put("doffSign", "0");
			keyParam.put("DateCheck", "0");
			keyParam.put("noConnection", "0");

			this.pdfEditManager.insertKGSignatureByPos(path, insertPageNo,
					insertXY[0], insertXY[1], insertW, insertH, userName, keyParam, certCode, imageCode, "");
			Bundle bundle = new Bundle();
			bundle.putInt("pageNo", insertPageNo);
			bundle.putBoolean("isRefresh", true);
			msg.obj = handwriteview;
			msg.setData(bundle);
			msg.what = 2101;
			messageHandler.sendMessage(msg);
			return;
		} else {
			msg.what = 2102;
			messageHandler.sendMessage(msg);
			return;
		}
	}

	/**
	 * Pdf手写转换存储
	 */
	public void doSaveHandwriteInfo(boolean isRefresh, boolean isPng,
			PDFHandWriteView handwriteview) {
		// Entry point for saving the handwriting pad. Read-only mode shows the toast; a null or
		// empty pad returns without notice. Vector output is used only without a timestamp, in a
		// vector-capable mode with pen type 0; otherwise a bitmap.
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return;
		}

		Message msg = new Message();
		if (handwriteview == null) {
			return;
		} else if (handwriteview.isEmpty()) {
			return;
		}

		insertVertorFlag = 1;

		// With a timestamp the bitmap path is always taken, because the text is drawn into the
		// image.
		if (!isTimeStamp) {
			if ((isSupportEbenT7Mode || isVectorSign)
					&& handwriteview.getPenType() == 0) {
				this.saveVectorHandwrite(isRefresh, handwriteview);
			} else {
				this.saveHandwriteBitmap(isRefresh, isPng, handwriteview, false);
			}
		} else {
			// 需要添加时间戳信息到手写板上，调用方法，把手写板信息和时间戳信息都以图片的方式保存下来，插入到PDF文档中
			this.saveHandwriteBitmap(isRefresh, isPng, handwriteview, true);
		}

		// 2101 is posted after every save attempt; on failure the save has already posted 2102
		// before this.
		Bundle bundle = new Bundle();
		bundle.putInt("pageNo", insertPageNo);
		bundle.putBoolean("isRefresh", isRefresh);
		msg.obj = handwriteview;
		msg.setData(bundle);
		msg.what = 2101;
		messageHandler.sendMessage(msg);
	}

	/**
	 * 基于Bitmap图片生成RGB的字节程序，基于PNG图片插入
	 *
	 * @param b
	 *            PNG格式图片
	 * @return RGB字节数组
	 */
	private byte[] bitmapToRgbBytes(Bitmap b) {
		// Packs pixels row by row as R, G, B bytes, dropping alpha; a pixel whose whole value is 0
		// becomes white. A 2x1 bitmap gives 6 bytes.
		int w = b.getWidth(), h = b.getHeight();
		byte[] buffers = new byte[w * h * 3];
		int data, idx = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				data = b.getPixel(x, y);
				if (data == 0) {
					data = Color.rgb(255, 255, 255);
				}
				buffers[idx] = (byte) (data >> 16);
				buffers[idx + 1] = (byte) (data >> 8);
				buffers[idx + 2] = (byte) (data >> 0);
				idx += 3;
			}
		}
		return buffers;
	}

	/**
	 * 返回水平边界
	 */
	private float getHorizontalMargin() {

		// Space on each side when the current page is fitted to the view height: (view width -
		// view height * aspect) / 2. E.g. 1080 x 1920 with aspect 0.5 gives 60; a wide page makes
		// it negative.
		float ration = this.getController().getDocumentModel()
				.getCurrentPageObject().getAspectRatio();

		return (view.getWidth() - view.getHeight() * ration) / 2;

	}

	/** 根据名称获取资源ID */
	protected int getResId(String variableName, String type) {
		return this.resources.getIdentifier(variableName, type, this.packageName);
	}

	/**
	 * Deletes annotations on every page or on one 1-based page. Candidates are chosen by author
	 * name, or by type, where Sign selects the Stamp subtype. Annotations with the 0x80 bit are
	 * skipped and counted for a toast. An empty type deletes every candidate; otherwise a matching
	 * subtype, Postil for Stamp, or an info type equal to the type, Convert2Signature or Widget.
	 */
	private void removeAnnotations(final String type, final String name,int pageParam) {
		MuPdfDocument muPdfDocument = (MuPdfDocument) this
				.getController().getDecodeService().document;
		int pageCount = muPdfDocument.getPageCount();
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(),
				this, IAppPDFActivity.this.getController());
		for (int i = 0; i < pageCount; i++) {
			
			// pageParam is 1-based; -1 means every page.
			if(pageParam!=-1){
				if(!(pageParam==(1+i))){
					continue;
				}
			}
			long pageHandle = pdfEditManager.getPageHandle(i);
			long docHandle = muPdfDocument.getDocumentHandle();
			HashMap<Integer, Long> signHandles = null;
			if (IAppPDFActivity.docHandles.containsKey(docHandle)) {
				signHandles = IAppPDFActivity.docHandles.get(docHandle);
			} else {
				signHandles = new HashMap<Integer, Long>();
			}

			IAppPDFActivity.docHandles.put(docHandle, signHandles);

			// 基于作者的Id的类型移除该页面下的PDF批注

			long[] aHandles;
			// A name limits candidates to that author's annotations whatever the type; the type
			// rules below then decide which are deleted.
			if (name.equals("")) {
				if (type.equals("")) {
					aHandles = muPdfDocument.getAllAnnotations(pageHandle);
				} else if (type.equals("Sign")) {
					aHandles = muPdfDocument.getAllAnnotationsBySubType(
							pageHandle, "Stamp");
				} else {
					aHandles = muPdfDocument.getAllAnnotationsBySubType(
							pageHandle, type);
				}
			} else {
				aHandles = muPdfDocument.getAnnotations(pageHandle, name);
			}
			int onlyReadNum = 0;
			for (int j = 0; j < aHandles.length; j++) {
				int flags = muPdfDocument.getAnnotFlag(aHandles[j]);
				// 0x80 is the read-only bit set by applyAnnotationsOnlyRead.
				if ((flags & 0x00000080) != 0x00000080) {
					String type1 = muPdfDocument.getAnnotSubType(aHandles[j]);
					String temp = muPdfDocument.getAnnotInfo(aHandles[j]);
					Log.d("AnnotLog", "getAnnotInfo : " + temp + " , " + type1);

					if (type.equals("")) {
						pdfEditManager.deleteOneSignature(aHandles[j]);

					} else if (!type.equals("Stamp") && type.equals(type1)) {
						pdfEditManager.deleteOneSignature(aHandles[j]);

					} else if (type.equals("Stamp") && type1.equals("Postil")) {
						pdfEditManager.deleteOneSignature(aHandles[j]);
					} else if (!TextUtils.isEmpty(temp)) {
						String annot[] = pdfEditManager.parseAnnotInfo2String(temp);
						String infoType = annot[0];

						if (infoType == null) {
							continue;
						}

						if (infoType.equals(type) || infoType.equals("Convert2Signature") || infoType.equals("Widget")) {
							pdfEditManager.deleteOneSignature(aHandles[j]);
						}
					}
				} else {

					onlyReadNum += 1;
				}
			}
			// The read-only toast is shown once per page that had skipped annotations.
			if (onlyReadNum > 0) {
				showToastText(0, "部分批注为只读状态，无法移动或删除！");
			}
		}
	}

	/** 基于域的名称移除PDF文档的批注 */
	public void deleteAnnotInField(String filedName) {
		// For each signature annotation of the field on every page, finds the annotation covering
		// the same rect and deletes it unless it is read-only; one toast at the end if any were
		// skipped.
		MuPdfDocument muPdfDocument = (MuPdfDocument) this
				.getController().getDecodeService().document;
		int pageCount = muPdfDocument.getPageCount();
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(),
				this, IAppPDFActivity.this.getController());

		int onlyReadNum = 0;
		for (int i = 0; i < pageCount; i++) {

			long pageHandle = pdfEditManager.getPageHandle(i);
			long aHandles[] = MuPdfDocument.getAnnotSignatures(pageHandle,
					filedName);

			for (int j = 0; j < aHandles.length; j++) {
				float rects[] = pdfEditManager.getAnnotRect(aHandles[j]);
				// The rect is passed as top, bottom, left, right; -1 means nothing covers it.
				long deleteHandler = MuPdfDocument.getAnnoByRect(pageHandle,
						rects[1], rects[3], rects[0], rects[2]);
				if (deleteHandler != -1) {
					int flags = muPdfDocument.getAnnotFlag(deleteHandler);
					// 判断PDF批注是否存在只读
					if ((flags & 0x00000080) != 0x00000080) {
						pdfEditManager.deleteOneSignature(deleteHandler);
					} else {
						onlyReadNum += 1;
					}
				}
			}
		}
		if (onlyReadNum > 0) {
			showToastText(0, "部分批注为只读状态，无法移动或删除！");
		}
	}

	/** 识别批注的唯一标识移除批注 */
	public void deleteAnnotWithId(String Id) {
		// Deletes every annotation whose id equals Id on all pages; read-only matches show a toast
		// each time instead.
		MuPdfDocument muPdfDocument = (MuPdfDocument) this
				.getController().getDecodeService().document;
		int pageCount = muPdfDocument.getPageCount();
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(),
				this, IAppPDFActivity.this.getController());
		for (int i = 0; i < pageCount; i++) {

			long pageHandle = pdfEditManager.getPageHandle(i);
			long aHandles[] = muPdfDocument.getAllAnnotations(pageHandle);
			for (int j = 0; j < aHandles.length; j++) {

				String annotId = pdfEditManager.getAnnotId(aHandles[j]);
				if (Id.equals(annotId)) {

					int flags = muPdfDocument.getAnnotFlag(aHandles[j]);
					// 判断PDF批注是否存在只读
					if ((flags & 0x00000080) != 0x00000080) {
						pdfEditManager.deleteOneSignature(aHandles[j]);
					} else {
						showToastText(0, "该对象为只读状态，无法移动或删除！");
						continue;
					}
				}
			}
		}
	}

	/**
	 * 根据传入的页码(从1开始，-1表示所有页)、类型，移除该页上的批注信息
	 *
	 * @param type
	 *            移除批注的类别 为0，删除所有批注类型 1：印章 2.文本批注 3: 签名 4.语音
	 * @param pageNo
	 *            传入的页码
	 */
	private void deleteAnnotationsOfTypeInPage(int type, final int pageNo) {
		// Maps 0 to all, 1 to Stamp, 2 to Text, 3 to Sign and 4 to Sound and removes the current
		// user's annotations of that type.
		String annoType = "";
		switch (type) {
			case 0:
				annoType = "";
				break;
			case 1:
				annoType = "Stamp";
				break;
			case 2:
				annoType = "Text";
				break;
			case 3:
				annoType = "Sign";
				break;
			case 4:
				annoType = "Sound";
				break;
		}

		// Nothing is removed while progressBarStatus is nonzero.
		if (this.progressBarStatus == 0) {
			removeAnnotations(annoType, this.userName,pageNo);
		}
	}

	/**
	 * 基于页码以及批注的类型移除批注
	 *
	 * @param type
	 *            移除批注的类别 1：印章 2.文本批注 3: 签名 4.语音
	 * @param pageNo
	 *            传入的页码
	 */
	public void deleteAnnotationInPage(int type, final int pageNo) {
		deleteAnnotationsOfTypeInPage(type, pageNo);
	}

	/** 直接移除所有批注信息 */
	public void deleteAllAnnotations(int type) {
		deleteAnnotationsOfTypeInPage(type, -1);
	}
	
	/**
	 * Lists the screen strips occupied by visible pages in vertical scroll mode, full screen width
	 * each: the current page first, clipped to the screen, then earlier pages above it and later
	 * pages below it. Used as handwriting bounds so strokes can be matched to their page.
	 */
	private List<Rect> getPageBounds(){
		List<Rect> bounds = new ArrayList<Rect>();
		
		DocumentModel dm = this.getController().getDocumentModel();
		Page cur = dm.getCurrentPageObject();
		ViewState vs = ViewState.get(this.getController().getDocumentController());
		RectF bound = vs.getBounds(cur);
		int scrollY = this.view.getScrollY();
		int top = (int)(bound.top - scrollY);
		int bottom = (int) (bound.height() + top);
		Point point = new Point();
		this.getWindowManager().getDefaultDisplay().getRealSize(point);
		float sWidth = point.x;
		float sHeight = point.y;
		
		// If the current page starts below the screen top, earlier pages fill the gap; the first
		// one that starts above the top is clipped at 0 and ends the loop.
		if(top > 0){
			for(int i=this.getCurrentPageNo() -1 ;i >=0 ; i--){
				Page pre = dm.getPageObject(i);
				RectF preBound = vs.getBounds(pre);
				int preTop = (int)(preBound.top - scrollY);
				Log.d("ViewLog", "preTop = " + preTop + ", top = " + preBound.top + ", scrollY = " + scrollY);
				if(preTop < 0){
					bounds.add(new Rect(0, 0, (int)sWidth, (int)preBound.height() + preTop));
					break;
				}else{
					bounds.add(new Rect(0, preTop, (int)sWidth, (int)(preBound.height() + preTop)));
				}
			}
		}else{
			top = 0;
		}
		
		// Likewise below: later pages are added until one passes the screen bottom, which is
		// clipped to the screen height.
		if(bottom < sHeight){
			for(int i= this.getCurrentPageNo() + 1; i < this.getPageCount(); i++){
				Page next = dm.getPageObject(i);
				RectF nextBound = vs.getBounds(next);
				int nextBottom = (int)(nextBound.bottom - scrollY);
				if(nextBottom > sHeight){
					bounds.add(new Rect(0, (int)nextBound.top - scrollY, (int)sWidth, (int)sHeight));
					break;
				}else{
					bounds.add(new Rect(0,(int) nextBound.top - scrollY, (int)sWidth,nextBottom));
				}
			}
		}else{
			bottom = (int)sHeight;
		}
		// The current page's strip goes to index 0, ahead of the neighbours added above.
		bounds.add(0, new Rect(0, top, (int)sWidth, bottom));
		
		for(Rect r: bounds){
			Log.d("ViewLog", "getPageBounds:r = " + r);
		}
		
		return bounds;
	}

	/**
	 * Not available in the overlay or SDK handwriting modes. Adds the given view to the overlay,
	 * sets per-page bounds in vertical scroll, locks the orientation and sets isLocked; message
	 * 2101 or doCloseHandwriteInfo undo the lock.
	 */
	public void openHandwriteAnnotation(View view, PDFHandWriteView handWriteView) {
		if (isSupportEbenT7Mode || isUseEbenSDK) {
			return;
		}
		if (handWriteView == null) {
			return;
		} else {
			handWriteView.setCopyRight(this, copyRight);
			
			if(this.pageViewMode == PageViewMode.VSCROLL){
				handWriteView.setHandwriteBounds(this.getPageBounds());
			}
			overlayContainer.addView(view);

			isLocked = true;
			this.lockScreen();

			float width = handWriteView.getPenWidth();
			int color = handWriteView.getPenColor();
			int mode = handWriteView.getPenType();

			handWriteView.setPenColor(color);
			handWriteView.setPenSize(width);
			handWriteView.setPenType(mode);

		}
		
	}

	public void savePDFReadSettings() {
		SettingsManager.storeBookSettings(this.getController().getBookSettings());
	}

	public void clearPDFReadSettings() {
		SettingsManager.deleteAllBookSettings();
	}

	/**
	 * 对当前选中的批注进行只读与作者检查，通过后显示其编辑框。
	 * @param view_x
	 * 
	 * @param view_y
	 */
	public void doAddAnnotationRectOrSignEditView(float view_x, float view_y) {
		// Acts on currAnnotation, so a hit test must have set it, and pdfEditManager must already
		// exist. Read-only annotations notify the read-only listener or show a toast. Editing is
		// allowed when the stored author or the info author equals userName: Text and Sound get
		// the padded movable frame, Highlight a fixed frame, others a movable frame.
		if (currAnnotation != -1) {
			int annotFlag = MuPdfDocument.getAnnotFlag(currAnnotation);
			if ((annotFlag & 0x0080) == 0x080) {
				if (touchReadOnlyListener != null) {
					touchReadOnlyListener.onTouchBack();
				} else {
					Toast.makeText(context,"该对象为只读状态，无法移动或删除！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				//不是只读批注
				String subType = pdfEditManager.getAnnotSubType(currAnnotation);
				if (!subType.equals("GoldGrid:AddSeal")) {
					// 只能编辑当前登录用户添加的批注信息
					// 非当前登录用户只能看 不能删除
					String identityID = pdfEditManager.getAnnotAuthor(currAnnotation);

					String annotInfo = pdfEditManager.getAnnotInfo(currAnnotation);
					String author_Name = "";
					if (!TextUtils.isEmpty(annotInfo)) {
						String[] annot_info_params = pdfEditManager.parseAnnotInfo2String(annotInfo);
						author_Name = annot_info_params[1];
					}
					Log.d("tbz","author_Name1 = "+author_Name);

					// Either name may match; other users trigger the different-user listener or a
					// toast.
					if (identityID.equals(userName)||author_Name.equals(userName)) {
						
						float [] rect = pdfEditManager.getAnnotRect(currAnnotation);
						boolean isCanMove = true;
						if(subType.equals("Text")||subType.equals("Sound")){
							if(!isEbenT9){
								showDraggableAnnot(pdfEditManager, insertPageNo,rect);
							}
						}else{
							if(subType.equals("Highlight")){
								isCanMove = false;
							}else{
								isCanMove = true;
							}
							
							showDraggableNote(pdfEditManager, insertPageNo, rect, isCanMove);
						}
					} else {
						if (delDifUserListener != null) {
							delDifUserListener.onDel();
						} else {
							Toast.makeText(context,
									"你无权编辑其他用户添加的批注信息！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * 点击位置若有签章域，且签章属于当前序列号，则显示其编辑框。
	 * 
	 * @param view_x
	 * @param view_y
	 * @return 点击位置是否有签章域
	 */
	public boolean doAddSignatureRect(float view_x, float view_y) {
		// Maps the tap to page units, flips y to bottom-up by subtracting it from the page height,
		// and looks for a signature there. Returns false when the point maps to no page or the
		// second result value is -1, and true whenever a signature was hit.
		float[] documentXY;
		if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			documentXY = getInsertXY(view_x, view_y, true, 0);
		} else {
			documentXY = getInsertXYForSinglePage(view_x, view_y, true, 0);
		}
		if (documentXY[0] == -1) {
			return false;
		}
		// Signature lookup uses bottom-up y, e.g. y 100 on a 792-unit page is passed as 692.
		long[] signatureHandle = pdfEditManager.getSignatureInRect(insertPageNo, documentXY[0],
				pdfEditManager.getPageBounds(insertPageNo).height() - documentXY[1]);
		Log.d("tbz","signaturhandle = "+signatureHandle[1]);
		if (signatureHandle[1] == -1) {
			return false;
		}
		long annot_handle = pdfEditManager.getAnnotInField(signatureHandle[0], insertPageNo);
		String annot_info = pdfEditManager.getAnnotInfo(annot_handle);
		String key_sn = null;
		if (!TextUtils.isEmpty(annot_info)) {
			key_sn = pdfEditManager.parseAnnotInfo2String(annot_info)[3];
		}
		Log.d("tbz","key_sn = "+key_sn);
		String contact_info = "";
		if (TextUtils.isEmpty(key_sn)) {
			// 批注信息中没有序列号时，从联系信息中解码
			KGBase64 base64 = new KGBase64();
			base64.setBase64Table("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
			contact_info = new String(base64.decode(pdfEditManager.getAnnotContactInfo(annot_handle)));
		}
		Log.d("tbz","contact_info = "+contact_info);
		// A stored serial must equal keySN; when none is stored, the decoded contact info must
		// contain it. A match shows a fixed frame and arms delete mode with the field handle.
		if (keySN != null && (keySN.equals(key_sn) || contact_info.contains(keySN))) {
			float[] rect = pdfEditManager.getAnnotRect(annot_handle);
			showDraggableNote(pdfEditManager, insertPageNo, rect, false);
			isSignatureDeleteMode = true;
			pendingSignatureHandle = signatureHandle[0];
		} else {
			Toast.makeText(context,
					"你无权编辑其他用户添加的批注信息！",
					Toast.LENGTH_SHORT).show();
		}
		return true;
	}
	
	/**
	 * Fixes the book rotation to the current orientation (portrait when width is less than height)
	 * only when it is unspecified, and records that in canLockScreen for unLockScreen; an explicit
	 * rotation is left alone.
	 */
	public void lockScreen() {

		if (getController().getBookSettings().rotation != BookRotationType.UNSPECIFIED) {
			canLockScreen = false;

		} else {
			canLockScreen = true;
			Display display = getWindowManager().getDefaultDisplay();
			boolean isPortait = display.getWidth() < display.getHeight();
			if (isPortait) {
				SettingsManager.setBookRotation(getController().getBookSettings(),
						BookRotationType.PORTRAIT);
			} else {
				SettingsManager.setBookRotation(getController().getBookSettings(),
						BookRotationType.LANDSCAPE);
			}

		}
	}

	public void setScreenPort() {
		SettingsManager.setBookRotation(getController().getBookSettings(),
				BookRotationType.PORTRAIT);
	}

	public void setScreenLand() {
		SettingsManager.setBookRotation(getController().getBookSettings(),
				BookRotationType.LANDSCAPE);
	}

	/** 签章位置信息数据结构 */
	public class SignPosition {
		/**
		 * 1-based page number, page height in page units and rect as {left, top, right, bottom};
		 * the height lets callers flip y between top-down and bottom-up.
		 */
		public int pageno;//页面号
		
		public int height;//页面高度
		
		public float[] rect;//域矩形
	}

	/**
	 * 根据签章字段名称检测指定页上的签章字段是否签章
	 * 
	 * @param fieldName
	 *            签章字段名称
	 * @param pageNo
	 *            页码（从1开始）
	 */
	protected boolean hasSignatureInField(String fieldName, int pageNo) {
		// pageNo is 1-based. True as soon as any signature annotation of the field has an
		// annotation under its rect.
		MuPdfDocument document = (MuPdfDocument) getController()
				.getDecodeService().document;

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		}

		long page_handle = pdfEditManager.getPageHandle(pageNo - 1);
		long[] fields = MuPdfDocument.getAnnotSignatures(page_handle, fieldName);
		for (int i = 0; i < fields.length; i++) {
			float rect[] = MuPdfDocument.getAnnotRect(fields[i]);
			long annot_handle = pdfEditManager.getAnnotHandleByRect(pageNo - 1,
					rect[1], rect[3], rect[0], rect[2]);
			// 判定该域是否已签章
			if (annot_handle != -1) {

				return true;
			}
		}
		return false;
	}

	/**
	 * 根据签章字段名称检测签章字段是否签章
	 * 
	 * @param fieldName
	 *            签章字段名称
	 */
	protected boolean hasSignatureInField(String fieldName) {
		// Whole-document version; here the covering annotation must also carry the info type Sign.
		MuPdfDocument document = (MuPdfDocument) getController()
				.getDecodeService().document;
		int page_count = document.getPageCount();

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		}

		for (int i = 0; i < page_count; i++) {
			Log.d("tbz","page index = "+i);
			long page_handle = pdfEditManager.getPageHandle(i);
			long[] fields = MuPdfDocument.getAnnotSignatures(page_handle, fieldName);
			Log.d("tbz","annot signatures length = "+fields.length);
			for (int j = 0; j < fields.length; j++) {
				Log.d("tbz","field handle = "+fields[j]);
				float rect[] = MuPdfDocument.getAnnotRect(fields[j]);
				long annot_handle = pdfEditManager.getAnnotHandleByRect(i,
						rect[1], rect[3], rect[0], rect[2]);
				Log.d("tbz","annot handle = "+annot_handle);

				if (annot_handle != -1) {
					String annot_info = pdfEditManager.getAnnotInfo(annot_handle);
					if(!TextUtils.isEmpty(annot_info )){
						String annot_type = pdfEditManager.parseAnnotInfo2String(annot_info)[0];
						Log.d("tbz","annot_type = "+annot_type);
						// Item 0 of the parsed annotation info is the type.
						if ("Sign".equals(annot_type)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 根据签章域名获取所有签章域的位置
	 * 
	 * @param fieldName
	 *            签章域名
	 */
	protected  List<SignPosition> getSignPositionInField(String fieldName) {
		// One entry per signature annotation of the field, in page order, with that page's height.
		MuPdfDocument document = (MuPdfDocument) getController()
				.getDecodeService().document;
		int page_count = document.getPageCount();

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		}

		List<SignPosition> list = new ArrayList<SignPosition>();

		for (int i = 0; i < page_count; i++) {

			long page_handle = pdfEditManager.getPageHandle(i);

			int page_height = (int) pdfEditManager.getPageBounds(i).height();

			long[] fields = MuPdfDocument.getAnnotSignatures(page_handle, fieldName);
			for (int j = 0; j < fields.length; j++) {
				float rect[] = MuPdfDocument.getAnnotRect(fields[j]);
				SignPosition signPosition = new SignPosition();
				signPosition.pageno = i + 1;
				signPosition.height = page_height;
				signPosition.rect = rect;
				list.add(signPosition);
			}

		}
		return list;
	}

	/**
	 * 根据关键字获取所有关键字的位置
	 * 
	 * @param text
	 *            关键字
	 */
	protected  List<SignPosition> getSignPositionInText(String text) {
		// One entry per text hit on each page, with the page height from the native page.
		MuPdfDocument document = (MuPdfDocument) getController()
				.getDecodeService().document;

		int page_count = document.getPageCount();

		List<SignPosition> list = new ArrayList<SignPosition>();

		for (int i = 0; i < page_count; i++) {
			MuPdfPage page = document.getPage(i);

			int page_height = page.getHeight();

			List<RectF> rects1 = page.searchText1(text);
			if (rects1 != null) {
				for (int j = 0; j < rects1.size(); j++) {
					SignPosition signPosition = new SignPosition();
					signPosition.pageno = i + 1;
					signPosition.height = page_height;
					signPosition.rect = new float[4];
					signPosition.rect[0] = rects1.get(j).left;
					signPosition.rect[1] = rects1.get(j).top;
					signPosition.rect[2] = rects1.get(j).right;
					signPosition.rect[3] = rects1.get(j).bottom;
					list.add(signPosition);
				}

			}

		}

		return list;
	}


	/**
	 * Runs only when the file exists and progressBarStatus is 0. The field name is rebuilt from
	 * its default-charset bytes as UTF-8.
	 */
	public void insertPhotoIntoPDF(String fileName, String pdfPhotoDeclare) {
		File file = new File(fileName);
        if (file.exists()) {
			if (progressBarStatus == 0) {
				String fieldName = null;
				try {
					fieldName = new String(
							pdfPhotoDeclare.getBytes(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
					pdfEditManager = new PDFEditManager(getIntent(), this, getController());
					long field_handle = pdfEditManager
							.hasFieldInDocument(fieldName);
					
					// A lookup result of 1 leads to the no-image-field toast; any other value
					// inserts the photo into the field.
					if (field_handle != 1) {
						pdfEditManager.insertImageInField(fileName,
								pdfPhotoDeclare, false);
					} else {
						Toast.makeText(context, "该文档没有图片域，无法做图片插入操作！", Toast.LENGTH_SHORT)
								.show();
					}
					

			}
		} else {
			Log.d("Kevin", "图片文件不存在！");
		}
	}
	
	public void insertImageByPosWithType(int page_num, File image_file, float x,
			float y, float image_width, float image_height, String type) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		}
		pdfEditManager.insertImageByPosWithType(page_num, image_file, x,
				y, image_width, image_height, type);
	}
	
	/**
	 * 防止图片越界进行临界点计算， 求当图片出现越界的时候的正确的偏移量。（True X Y）
	 * 
	 * @param x
	 *            事件点X座标
	 * @param y
	 *            事件点Y座标
	 * @param width
	 *            浮动宽度
	 * @param height
	 *            浮动高度
	 */
	public float[] getCriticalPointXY(float x, float y, float width, float height) {

		// Clamps a centre point so a width x height box stays on the page: on a 612-wide page a
		// 100-wide box at x 20 moves to 50 and at x 600 to 562.
		float[] finalXY = new float[2];
		if (x - width / 2 <= 0) {
			x = width / 2;
		} else if (x + width / 2 >= actWidth) {
			x = actWidth - width / 2;
		}

		if (y - height / 2 <= 0) {
			y = height / 2;
		} else if (y + height / 2 >= actHeight) {
			y = actHeight - height / 2;
		}

		finalXY[0] = x;
		finalXY[1] = y;

		return finalXY;
	}

	/**
	 * 将图片保存为JPEG后插入到关键字所在位置
	 * 
	 * @return 保存的图片路径，失败时为null
	 */
	protected String insertSignatureInText(Bitmap bitmap, String text,
			float scalingRate, float scalingRateInVertical) {
		// Returns the saved path, or null when the bitmap is null or saving failed. The size in
		// page units is the pixel size times scalingRate, and the last argument is passed through
		// unchanged.
		String path_filename = null;
		// 获取图片缓存路径
		if (bitmap != null) {
			path_filename = FileUtils.getPdfWriteImagePath();
				boolean save_flag = FileUtils.saveImage(bitmap,
						path_filename, Bitmap.CompressFormat.JPEG, null);
			if (save_flag) {
				float image_width = scalingRate * bitmap.getWidth();
				float image_height = scalingRate * bitmap.getHeight();

				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), this,
							getController());
				}
				pdfEditManager.insertImageInText(path_filename, text,
						image_width, image_height, scalingRateInVertical);

			} else {
				path_filename = null;
			}
		}
		return path_filename;
	}

	/**
	 * Sets the check state of the named field on the page when the lookup result is not 1;
	 * otherwise only logs.
	 */
	protected void setCheckFieldState(String fieldName, int pageNo) {
		String field_name = null;
		// 将APP传送的字符转化为UTF-8编码的字符串
		try {
			field_name = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		// 查找当前域名的域是否存在
		long field_handle = pdfEditManager.hasFieldInDocument(field_name);
		if (field_handle != 1) {
			pdfEditManager.setCheckFieldState(pageNo, field_handle);
		} else {
			Log.d("Kevin", "checkbox field : " + fieldName + " not found ");
		}
	}

	/**
	 * Selects option fieldIndex among the fields with that name on the page; the index must lie
	 * inside the returned array.
	 */
	protected void setRadioFieldState(String fieldName, int fieldIndex, int pageNo) {
		// 将APP传送的字符转化为UTF-8编码的字符串
		try {
			new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		
		long page_handle = pdfEditManager.getPageHandle(pageNo);
		// 查找当前域名的域是否存在
		long [] fields = MuPdfDocument.getFieldsInPage(page_handle, fieldName);
		if(fields != null){
			pdfEditManager.setCheckFieldState(pageNo, fields[fieldIndex]);
		}else{
			Log.d("Kevin", "radio field : " + fieldName + " not found ");
		}
	}

	protected boolean getCheckFieldState(String fieldName) {
		boolean bCheckState = false;
		String field_name = null;
		// 将APP传送的字符转化为UTF-8编码的字符串
		try {
			field_name = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		// 查找当前域名的域是否存在
		long field_handle = pdfEditManager.hasFieldInDocument(field_name);
		if (field_handle != 1) {
			bCheckState = pdfEditManager.getCheckFieldState(field_handle);
		}
		return bCheckState;
	}
	

	/**
	 * Returns the index of the last checked option, or -1 when none is checked or no fields are
	 * found.
	 */
	protected int getRadioFieldState(String fieldName, int pageNo) {
		// 将APP传送的字符转化为UTF-8编码的字符串
		try {
			new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) { 
			e.printStackTrace();
		}
		int result = -1;
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		
		long page_handle = pdfEditManager.getPageHandle(pageNo);
		long [] fields = MuPdfDocument.getFieldsInPage(page_handle, fieldName);
		if(fields != null){
			for(int i=0; i< fields.length; i++){
				boolean state = pdfEditManager.getCheckFieldState(fields[i]);
				if(state){
					result = i;
				}
				Log.d("tbz","field index = "+i+", state = "+state);
			}
		}
		
		return result;
	}

	protected void setFieldContent(String fieldName, String content) {
		String field_name = null;
		// 将APP传送的字符转化为UTF-8编码的字符串
		try {
			field_name = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		// 查找当前域名的域是否存在
		long field_handle = pdfEditManager.hasFieldInDocument(field_name);
		if (field_handle != 1) {
			pdfEditManager.setFieldContent(field_handle, content);
		} else {
			Log.d("Kevin", "text field : " + fieldName + " not found ");
		}
	}
	
	/**
	 * Opens the editor for the field under the tap on insertPageNo. Types 1 and 2 set the check
	 * state and redraw; 3 overlays an edit box prefilled with the current content, kept in
	 * keyPrefix; 4 overlays a dropdown whose choice is written to the field and redrawn. The field
	 * rect is flipped with actHeight before positioning.
	 */
	private void openFormField(PDFEditManager myEditManager, int actHeight,
			float[] rectF, long fieldHandle) {
		float[] screenRect = getScreenRectByDocumentRect(insertPageNo, rectF);
		int height = (int) (screenRect[3] - screenRect[1]);
		int width = (int) (screenRect[2] - screenRect[0]);
		//域坐标在pdf上下反了，重新赋值
		rectF[1] = actHeight - rectF[3];
		rectF[3] = actHeight - rectF[1];
		float[] rect = getScreenRectByDocumentRect(insertPageNo, rectF);
		float editView_x0 = rect[0];
		float editView_y0 = rect[1];

		switch (myEditManager.getFieldType(fieldHandle)) {
		case 1:
			myEditManager.setCheckFieldState(insertPageNo, fieldHandle);
			myEditManager.refreshDocument();
			break;
		case 2:
			myEditManager.setCheckFieldState(insertPageNo, fieldHandle);
			myEditManager.refreshDocument();
			break;
		case 3:
			/* 编辑框 */
			editText = new AdjustableSizeEditText(this);
			editText.setWidth(width + 8);
			editText.setHeight(height + 8);

			// Boxes are the field size plus 8 px with text half that height: a 32 px field gives a
			// 40 px box and text size 20.
			editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (height + 8) / 2);
			editText.init();
			keyPrefix = TextUtils.isEmpty(myEditManager.getFieldContent(fieldHandle))?"":myEditManager.getFieldContent(fieldHandle);
			if (!TextUtils.isEmpty(keyPrefix)) {
				editText.setText(keyPrefix);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				editText.setX(editView_x0 - 4);
				editText.setY(editView_y0 - 4);
				editText.setTag(fieldHandle);
				
				overlayContainer.addView(editText);
				editText.setVisibility(View.VISIBLE);

				editText.requestFocus();
				if (editText.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(this.getCurrentFocus(),
							InputMethodManager.SHOW_FORCED);
				}
			}
			break;
		case 4:
			/* 下拉框 */
			final String[] content = myEditManager.getDataNameArr(fieldHandle);

			combox = new MyCombox(this);
			combox.setWidth(width + 8);
			combox.setHeight(height + 8);
			combox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (height + 8) / 2);
			// The tag holds the option count for the dropdown.
			combox.setTag(content.length);
			combox.init(context,content);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				combox.setX(editView_x0 - 4);
				combox.setY(editView_y0 - 4);
				overlayContainer.addView(combox);

			}

			combox.setListViewOnClickListener(new MyCombox.ListViewItemClickListener() {

				@Override
				public void onItemClick(int postion) {
					myEditManager.setFieldEditContent(fieldHandle, content[postion],insertPageNo);
					myEditManager.refreshDocument();
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Treats view_x and view_y as page units already and flips y with the page height; the page
	 * comes from insertPageNo, set by an earlier mapping. Locks the orientation and returns
	 * whether a field was hit.
	 */
	public boolean doFormField(float view_x, float view_y) {
		PDFEditManager myEditManager = null;
		if(pdfEditManager == null){
			
		}
		myEditManager = new PDFEditManager(getIntent(), this,
				getController());
		lockScreen();
		MuPdfDocument document = (MuPdfDocument) getController()
				.getDecodeService().document;
		MuPdfPage page = document.getPage(insertPageNo);
		int actHeight = page.getHeight();

		boolean bChooseField = false;
		// -1 means no field at the point.
		long fieldHandle = myEditManager.getFieldInRect(insertPageNo, view_x,
				actHeight - view_y);
		if (fieldHandle != -1) {//表单域
			bChooseField = true;
			// 域类型
			float[] rectF = myEditManager.getFieldRect(fieldHandle);
			
			openFormField(myEditManager,actHeight,rectF,fieldHandle);
		}

		return bChooseField;
	}
	
	
	/**
	 * 将编辑框中修改过的文字写入表单域，并移除编辑框与下拉框
	 */
	public void doAddTextToPDFAndRemoveView() {
		// Writes the text only when it differs from the prefilled content, so an unchanged box
		// makes no edit; the field handle is read back from the view's tag.
		if (editText != null && editText.getVisibility() == View.VISIBLE) {
			String insert_text = editText.getText().toString();
			PDFEditManager myEditManager = null;
			
			// Comparison is against keyPrefix, the content loaded when the box opened.
			if (!insert_text.equals(keyPrefix)) {
			
				myEditManager = new PDFEditManager(getIntent(), this,
									getController());
				myEditManager.setFieldEditContent((Long)editText.getTag(),insert_text,insertPageNo);
			}
			
			{
				overlayContainer.removeView(editText);
				editText = null;
			}
		}

		if (combox != null && combox.getVisibility() == View.VISIBLE) {

			overlayContainer.removeView(combox);
			combox = null;
		}
	}
	
	/**
	 * 删除指定的图片文件
	 * 
	 * @param file_arr
	 *            图片文件集合
	 */
	protected void deletePhotos(File[] file_arr) {
		if (file_arr != null && file_arr.length > 0) {
			for (int i = 0; i < file_arr.length; i++) {
				file_arr[i].delete();
			}
		}
	}
    private RelativeLayout layout;
    /**
     * Places an image file where the text occurs, sized from the file's pixel size times
     * imageSize.
     */
    protected void insertSignatureInText(String path, String content, float imageSize, float textSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; // 不读取图片像素数据
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        // E.g. a 400 x 200 px image with imageSize 0.5 is placed as 200 x 100.
        float imageWidth = opts.outWidth * imageSize; // 手写签批宽度
        float imageHeight = opts.outHeight * imageSize; // 手写签批高度
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.insertImageInText(path, content, imageWidth, imageHeight,textSize);
    }
    
    /**
     * 在指定域中插入手写签批图片
     * @param path 手写签批图片的路径
     */
    protected void insertSignatureInField(String path, float scale) {
        // Always builds a new edit manager and puts the scaled image into signatureField1.
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.insertImageInField(path, signatureField1,scale);
    }
    
    /**
     * Routes through the certificate flow: message 40 later inserts this image into field.
     */
    protected void insertSignatureInField(String imagePath) {
        bdeSignImagePath = imagePath;
        getCertificate();
    }
    
    /**
     * 在任意处插入文本批注
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param annotText 文本批注内容
     * @param annotCreator 批注创建者
     * @param annotCreateTime 批注创建时间
     */
    protected void insertTextAnnotation(int pageIndex, float x, float y, String annotText, String annotCreator, String annotCreateTime, String annotTextID, String annotId) {
        // Converts a top-left page position (y down) to the page's stored orientation: 0 flips y,
        // 90 swaps x and y, 180 mirrors x, 270 swaps and mirrors; the 10 and 9 offsets shift the
        // anchor. E.g. at 0 degrees on a 792-tall page, y 100 goes to 683. Other angles insert
        // nothing.
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            RectF rectf = pdfEditManager.getPageBounds(pageIndex);
            int pageWidth = (int) rectf.width();
            int pageHeight = (int) rectf.height();
            // 读取页的旋转角度
                int nRotate = pdfEditManager.getPageRotate(pageIndex);
                switch (nRotate) {
                    case 0:
                        pdfEditManager.insertAnnotByPosBat(annotCreator, annotText, pageIndex, x + 10, pageHeight - 9 - y, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), annotTextID, annotId);
                        break;
                    case 90:
                        pdfEditManager.insertAnnotByPosBat(annotCreator, annotText, pageIndex, y + 9, x + 10, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), annotTextID, annotId);
                        break;
                    case 180:
                        pdfEditManager.insertAnnotByPosBat(annotCreator, annotText, pageIndex, pageWidth - x - 10, y + 9, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), annotTextID, annotId);
                        
                        break;
                    case 270:
                        pdfEditManager.insertAnnotByPosBat(annotCreator, annotText, pageIndex, pageWidth - y - 10, pageHeight - 9 - x, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), annotTextID, annotId);
                        break;
                    
                    default:
                        break;
                }
        }
    }
    
    /**
     * 在任意处插入手写PNG批注(带背景)
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param nWidth 宽度
     * @param nHeight 高度
     * @param annotText 图片路径
     * @param bmBg 背景
     * @param annotCreator 手写批注创建者
     * @param annotCreateTime 手写批注创建时间
     */
    protected void insertHandWriteAnnotationWithPNG(int pageIndex, float x, float y, float nWidth, float nHeight, String annotText, Bitmap bmBg, String annotCreator, String annotCreateTime) {
        // Same rotation mapping for boxes: at 0 degrees y becomes page height - height - y, and at
        // 90 and 270 the width and height swap. The background's RGB bytes go along with bit depth
        // 8.
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            RectF rectf = pdfEditManager.getPageBounds(pageIndex);
            int pageWidth = (int) rectf.width();
            int pageHeight = (int) rectf.height();
            // 读取页的旋转角度
                int nRotate = pdfEditManager.getPageRotate(pageIndex);
                switch (nRotate) {
                    case 0:
                        pdfEditManager.insertImageByPosBatWithPNG(annotText, pageIndex, x, pageHeight - nHeight - y, nWidth, nHeight, bmBg.getWidth(), bmBg.getHeight(), annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), bitmapToRgbBytes(bmBg), 8);
                        break;
                    case 90:
                        pdfEditManager.insertImageByPosBatWithPNG(annotText, pageIndex, y, x, nHeight, nWidth, bmBg.getWidth(), bmBg.getHeight(), annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), bitmapToRgbBytes(bmBg), 8);
                        break;
                    case 180:
                        pdfEditManager.insertImageByPosBatWithPNG(annotText, pageIndex, pageWidth - x - nWidth, y, nWidth, nHeight, bmBg.getWidth(), bmBg.getHeight(), annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), bitmapToRgbBytes(bmBg), 8);
                        break;
                    case 270:
                        pdfEditManager.insertImageByPosBatWithPNG(annotText, pageIndex, pageWidth - y - nHeight, pageHeight - x - nWidth, nHeight, nWidth, bmBg.getWidth(), bmBg.getHeight(), annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), bitmapToRgbBytes(bmBg), 8);
                        break;
                    
                    default:
                        break;
                }
        }
    }
    
    /**
     * 在任意处插入手写批注
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param nWidth 宽度
     * @param nHeight 高度
     * @param annotText 图片路径
     * @param annotCreator 手写批注创建者
     * @param annotCreateTime 手写批注创建时间
     */
    protected void insertHandWriteAnnotation(int pageIndex, float x, float y, float nWidth, float nHeight, String annotText, String annotCreator, String annotCreateTime, String annotID) {
        insertHandWriteAnnotation(pageIndex, x, y, nWidth, nHeight, annotText, annotCreator, annotCreateTime, 1,  annotID);
    }
    
    /**
     * Same rotation mapping as the PNG variant, passing scale and the id through; read-only mode
     * only toasts.
     */
    protected void insertHandWriteAnnotation(int pageIndex, float x, float y, float nWidth, float nHeight, String annotText, String annotCreator, String annotCreateTime, int scale, String annotID) {
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            RectF rectf = pdfEditManager.getPageBounds(pageIndex);
            int pageWidth = (int) rectf.width();
            int pageHeight = (int) rectf.height();
            // 读取页的旋转角度
                int nRotate = pdfEditManager.getPageRotate(pageIndex);
                switch (nRotate) {
                    case 0:
                        pdfEditManager.insertImageByPosBat(annotText, pageIndex, x, pageHeight - nHeight - y, nWidth, nHeight, annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), scale, annotID);
                        break;
                    case 90:
                        pdfEditManager.insertImageByPosBat(annotText, pageIndex, y, x, nHeight, nWidth, annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), scale, annotID);
                        break;
                    case 180:
                        pdfEditManager.insertImageByPosBat(annotText, pageIndex, pageWidth - x - nWidth, y, nWidth, nHeight, annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), scale, annotID);
                        break;
                    case 270:
                        pdfEditManager.insertImageByPosBat(annotText, pageIndex, pageWidth - y - nHeight, pageHeight - x - nWidth, nHeight, nWidth, annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), scale, annotID);
                        
                        break;
                    
                    default:
                        break;
                }
        }
    }

    /**
     * 在任意处插入声音批注
     * @param soundFileName 声音文件名(仅供显示)
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param annotCreator 声音批注创建者
     * @param data 声音数据
     * @param nChannel 频率(11025/22050/44100)
     * @param nBits 通道数(1/2)
     * @param nSampleBit 位深(8/16)
     * @param annotCreateTime 声音批注创建时间
     */
    protected void insertSoundAnnotation(String soundFileName, int pageIndex, float x, float y, String annotCreator,
                                         byte[] data, int nChannel, int nBits, int nSampleBit, String annotCreateTime) {
        // Same anchor offsets and rotation mapping as text notes, with the audio data and
        // parameters passed through.
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            RectF rectf = pdfEditManager.getPageBounds(pageIndex);
            int pageWidth = (int) rectf.width();
            int pageHeight = (int) rectf.height();
            // 读取页的旋转角度
                int nRotate = pdfEditManager.getPageRotate(pageIndex);
                switch (nRotate) {
                    case 0:
                        pdfEditManager.insertSoundByPosNewBat(soundFileName, pageIndex, x + 10, pageHeight - 9 - y, annotCreator, data, nChannel, nBits, nSampleBit, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime));
                        break;
                    case 90:
                        pdfEditManager.insertSoundByPosNewBat(soundFileName, pageIndex, y + 9, x + 10, annotCreator, data, nChannel, nBits, nSampleBit, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime));
                        break;
                    case 180:
                        pdfEditManager.insertSoundByPosNewBat(soundFileName, pageIndex, pageWidth - x - 10, y + 9, annotCreator, data, nChannel, nBits, nSampleBit, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime));
                        break;
                    case 270:
                        pdfEditManager.insertSoundByPosNewBat(soundFileName, pageIndex, pageWidth - y - 10, pageHeight - 9 - x, annotCreator, data, nChannel, nBits, nSampleBit, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime));
                        break;
                    
                    default:
                        break;
                }
        }
    }
    
    /**
     * 在任意处插入矢量批注
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param w 宽度
     * @param h 高度
     * @param annotText 线条数据
     * @param annotCreator 矢量批注创建者
     * @param annotCreateTime 矢量批注创建时间
     * @param shapeType 矢量批注的形状类型
     * @param annotID 批注唯一ID
     */
    protected void insertVectorAnnotation(int pageIndex, float x, float y, float w, float h, String annotText, String annotCreator, String annotCreateTime, int shapeType, String annotID) {
        // Box mapping as for images, e.g. at 0 degrees a 50-high box at y 100 on a 792-tall page
        // lands at 642.
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            RectF rectf = pdfEditManager.getPageBounds(pageIndex);
            int pageWidth = (int) rectf.width();
            int pageHeight = (int) rectf.height();
            // 读取页的旋转角度
                int nRotate = pdfEditManager.getPageRotate(pageIndex);
                switch (nRotate) {
                    case 0:
                        pdfEditManager.insertVectorByPosBat(annotText, pageIndex, x, pageHeight - h - y, w, h, annotCreator, "", CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), shapeType, annotID);
                        break;
                    case 90:
                        pdfEditManager.insertVectorByPosBat(annotText, pageIndex, y, x, h, w, annotCreator, "", CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), shapeType, annotID);
                        break;
                    case 180:
                        pdfEditManager.insertVectorByPosBat(annotText, pageIndex, pageWidth - x - w, y, w, h, annotCreator, "", CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), shapeType, annotID);
                        break;
                    case 270:
                        pdfEditManager.insertVectorByPosBat(annotText, pageIndex, pageWidth - y - h, pageHeight - x - w, h, w, annotCreator, "", CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), shapeType, annotID);
                        
                        break;
                    
                    default:
                        break;
                }
        }
    }
    
    /**
     * 在任意处插入矢量批注
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param w 宽度
     * @param h 高度
     * @param annotText 线条数据
     * @param annotCreator 矢量批注创建者
     * @param annotCreateTime 矢量批注创建时间
     * @param shapeType 矢量批注的形状类型
     * @param annotID 批注唯一ID
     */
    protected void insertVectorAnnotationForNew(int pageIndex, float x, float y, float w, float h, String annotText, String annotCreator, String annotCreateTime, int shapeType, String annotID) {
        // Passes the coordinates unchanged; no rotation mapping is done here.
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            pdfEditManager.insertVectorByPosForNew(annotText, pageIndex, x, y, w, h, annotCreator, "", CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), shapeType, annotID);
        }
    }
    
    
    
    /**
     * Joins x, y, width and height (plus the text for Text notes) of every annotation in page
     * order and returns its MD5; with no annotations it returns an empty string.
     */
    private synchronized String getAnnotationsHex() {
        String hex = new String();
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;
        ArrayList<Annotation> annotationsList = new ArrayList<Annotation>();
        int pageCount = muPdfDocument.getPageCount();
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        for (int i = 0; i < pageCount; i++) {
            long pageHandle = pdfEditManager.getPageHandle(i);
            long[] pdfAnnots = MuPdfDocument.getAllAnnotations(pageHandle);
            for (int j = 0; j < pdfAnnots.length; j++) {
                String annotType = MuPdfDocument.getAnnotSubType(pdfAnnots[j]);
                Annotation an = new Annotation();
                if (annotType.equals("Text")) {
                    an.setAnnoContent(MuPdfDocument.getAnnotText(pdfAnnots[j]));
                } else {
                    an.setAnnoContent("");
                }
                an.setStyleName(annotType);
                float[] rect = MuPdfDocument.getAnnotRectToUser(pageHandle, pdfAnnots[j]);
                an.setX(String.valueOf(rect[0]));
                an.setY(String.valueOf(rect[1]));
                an.setWidth(String.valueOf(rect[2] - rect[0]));
                an.setHeight(String.valueOf(rect[3] - rect[1]));
                annotationsList.add(an);
            }
        }
        Log.v("IAppPDFActivity", "annotationsList size = " + annotationsList.size());
        for (int i = 0; i < annotationsList.size(); i++) {
            // Each record adds its four position strings, so changing any position changes the
            // joined text.
            hex += "" + annotationsList.get(i).getX() + annotationsList.get(i).getY() + annotationsList.get(i).getWidth()
                    + annotationsList.get(i).getHeight();
            if (annotationsList.get(i).getStyleName().equals("Text")) {
                hex += "" + annotationsList.get(i).getAnnoContent();
            }
        }
        if (!hex.equals("")) {
            hex = CommonMethodAndStringUtil.MD5EncodeUtil.md5String(hex);
        }
        return hex;
    }
    
    /**
     * Joins field values and returns their MD5, or an empty string when there are no fields.
     */
    private synchronized String getFieldsHex() {
        StringBuffer fieldBuffer = new StringBuffer("");
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;
        long[] docFields = MuPdfDocument.getFieldsIndocument(muPdfDocument.getDocumentHandle());
        for (int j = 0; j < docFields.length; j++) {
            float[] fieldRect = MuPdfDocument.getFieldRect(docFields[j]);
            // The four floats are added numerically before the content string is appended, so only
            // their sum enters the text.
            fieldBuffer.append(fieldRect[0] + fieldRect[1] + fieldRect[2] + fieldRect[3]
                    + MuPdfDocument.getFieldContent(docFields[j]));
            if (MuPdfDocument.getFieldType(docFields[j]) == 5) {
            }
        }
        if (fieldBuffer.toString().equals("")) {
            return fieldBuffer.toString();
        }
        return CommonMethodAndStringUtil.MD5EncodeUtil.md5String(fieldBuffer.toString());
    }
    
    /**
     * 得到对文档批注和域签名的十六进制验证串
     * @return 十六进制验证串
     */
    public String getDocumentHex() {
        // MD5 of the annotation part and the field part joined together.
        return CommonMethodAndStringUtil.MD5EncodeUtil.md5String((getAnnotationsHex() + getFieldsHex()));
    }
    
    /**
     * 得到文档中所有域的值
     * @return 文档中所有域的值的集合
     */
    protected ArrayList<String> getAllFieldContent() {
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;
        PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        ArrayList<String> list = new ArrayList<String>();
        long[] docFields = MuPdfDocument.getFieldsIndocument(muPdfDocument.getDocumentHandle());
        for (int i = 0; i < docFields.length; i++) {
            String result = pdfEditManager.getFieldContent(docFields[i]);
            list.add(result);
        }
        return list;
    }

    /**
     * 得到指定名称的域的值
     * @param fieldName 域名称
     * @return 域值
     */
    protected String getFieldContent(String fieldName) {
        // Returns null when the lookup result is 1.
        String name_utf8 = null;
        try {
            name_utf8 = new String(fieldName.getBytes(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        long hasResult = pdfEditManager.hasFieldInDocument(name_utf8);
        if (hasResult != 1) {
            return pdfEditManager.getFieldContent(hasResult);
        }
        return null;
    }

    /**
     * 得到所有页面图片,在broadcast- com.almetix.pages.bmp.save中获取
     * @param filePath 文件路径
     */
    protected synchronized void getPagesImage(final String filePath) {
        // Renders every page on a worker thread at the current page's unzoomed size into filePath
        // + n + ".bmp" with n 1-based, then sends the save broadcast. filePath is a prefix, so
        // "/x/pages/" gives "/x/pages/1.bmp".
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;
                int pageCount = muPdfDocument.getPageCount();
                Page pageObject = getController().getDocumentModel().getCurrentPageObject();
                ViewState currentViewState = ViewState.get(getController().getDocumentController());
                RectF bound = pageObject.getBounds(1);
                RectF excerpt = new RectF(0, 0, 1, 1);
                for (int i = 1; i <= pageCount; i++) {
                    MuPdfPage muPdfPage = muPdfDocument.getPage(i - 1);
                    ByteBufferBitmap bmp = muPdfPage.renderBitmap(currentViewState, (int) bound.width(),
                            (int) bound.height(), excerpt);
                    PDFPageToBMP pageToBMP = new PDFPageToBMP();
                    byte[] bmpBuffer = pageToBMP.createBMPBuffer(bmp.toBitmap().getBitmap());
                    try {
                        // A failed write is logged and the loop continues with the next page.
                        FileOutputStream fileOutputStream = new FileOutputStream(filePath + i + ".bmp");
                        fileOutputStream.write(bmpBuffer);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent("com.almetix.pages.bmp.save");
                sendBroadcast(intent);
            }
        });
        thread.start();
    }

    /**
     * 将PDF文档转为Bitmap数组
     * @return Bitmap数组
     */
    protected synchronized ArrayList<Bitmap> pagesToBitmaps() {
        // Renders all pages at the current page's unzoomed size; memory grows with the page count.
        ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>();
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;
        int pageCount = muPdfDocument.getPageCount();
        Page pageObject = getController().getDocumentModel().getCurrentPageObject();
        ViewState currentViewState = ViewState.get(getController().getDocumentController());
        RectF bound = pageObject.getBounds(1);
        RectF excerpt = new RectF(0, 0, 1, 1);
        for (int i = 1; i <= pageCount; i++) {
            MuPdfPage muPdfPage = muPdfDocument.getPage(i - 1);
            ByteBufferBitmap bmp = muPdfPage.renderBitmap(currentViewState, (int) bound.width(), (int) bound.height(),
                    excerpt);
            bmpList.add(bmp.toBitmap().getBitmap());
        }
        return bmpList;
    }

    /**
     * 将PDF文档指定页码的页转为Bitmap
     * @param pageNumber 页码
     * @return Bitmap
     */
    public synchronized Bitmap pageToBitmap(int pageNumber) {
        // 0-based page; returns null when pageNumber is not below the page count.
        Bitmap bmp = null;
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;
        int pageCount = muPdfDocument.getPageCount();
        Page pageObject = getController().getDocumentModel().getCurrentPageObject();
        ViewState currentViewState = ViewState.get(getController().getDocumentController());
        RectF bound = pageObject.getBounds(1);
        RectF excerpt = new RectF(0, 0, 1, 1);
        if (pageNumber < pageCount) {
            MuPdfPage muPdfPage = muPdfDocument.getPage(pageNumber);
            ByteBufferBitmap bitmap = muPdfPage.renderBitmap(currentViewState, (int) bound.width(),
                    (int) bound.height(), excerpt);
            bmp = bitmap.toBitmap().getBitmap();
        }
        return bmp;
    }

    /**
     * 获取任意比例的缩略图
     * @param pageNumber 页码
     * @param scale 缩放比例
     */
    public synchronized Bitmap getPageScaleBitmap(int pageNumber, int scale) {
        // Renders at the current page's unzoomed size times scale.
        Bitmap scaleBitmap = null;
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController().getDecodeService().document;
        int pageCount = muPdfDocument.getPageCount();
        Page pageObject = getController().getDocumentModel().getCurrentPageObject();
        ViewState currentViewState = ViewState.get(getController().getDocumentController());
        RectF bound = pageObject.getBounds(1);
        RectF excerpt = new RectF(0, 0, 1, 1);
        if (pageNumber < pageCount) {
            MuPdfPage muPdfPage = muPdfDocument.getPage(pageNumber);
            // Sizes are truncated before multiplying: 595.5 x 842.3 at scale 2 gives 1190 x 1684.
            ByteBufferBitmap bitmap = muPdfPage.renderBitmap(currentViewState, (int) bound.width() * scale,
                    (int) bound.height() * scale, excerpt);
            scaleBitmap = bitmap.toBitmap().getBitmap();
        }
        return scaleBitmap;
    }

    public void setOnEraseStateListener(OnEraseStateListener eraseStateListener) {
        this.eraseStateListener = eraseStateListener;
    }

    public OnEraseStateListener getOnEraseStateListener() {
        return this.eraseStateListener;
    }

    /**
     * 在这里我们增加一个签名监听，是当点击了域的删除按钮的动作监听
     */
    public void setOnSignatureListener(OnSignatureListener onSignaturelistener) {
        signatureListener = onSignaturelistener;
    }

    public OnSignatureListener getOnSignatureListener() {
        return signatureListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return scrollChangeListener;
    }
    private ImageView signatureImageView;

    /**
     * page change listener
     */
    public void setOnPageChangeListener(
            OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    public void update() {
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.updateState();
    }

    /**
     * Fits the page inside width x height, keeping its aspect: the side that is relatively larger
     * fills its limit.
     */
    public synchronized ByteBufferBitmap getPageBitmap(int width, int height,
                                                       int pageNo) {
        DecodeServiceBase decodeServiceBase = getController().getDecodeService();
        MuPdfDocument pdfDocument = (MuPdfDocument) decodeServiceBase.document;
        int pageCount = pdfDocument.getPageCount();
        Page page = getController().getDocumentModel().getPageObject(pageNo);
        ViewState viewState = ViewState.get(getController()
                .getDocumentController());
        RectF bounds = page.getBounds(1);
        RectF viewRect = new RectF(0, 0, 1, 1);
        int bitmapWidth = width;
        int bitmapHeight = height;
        // E.g. a 612 x 792 page into 300 x 300 gives 231 x 300.
        if ((bounds.width() / width) > (bounds.height() / height)) {
            bitmapHeight = (int) (bounds.height() * (width / bounds.width()));
        } else {
            bitmapWidth = (int) (bounds.width() * (height / bounds.height()));
        }
        ByteBufferBitmap renderBitmap = null;
        if (pageNo < pageCount) {
            MuPdfPage pdfPage = pdfDocument.getPage(pageNo);
            renderBitmap = pdfPage.renderBitmap(viewState,
                    bitmapWidth, bitmapHeight, viewRect);
        }
        return renderBitmap;
    }

    /**
     * Needs KitKat or newer; starts a print job with default attributes through an adapter
     * covering every page.
     */
    public void printDocument(int printSize, int printDPI) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            String jobName = "iAppPDF Document";
            printManager.print(jobName, new MyPrintDocumentAdapter(this, getPageCount()),
                    new PrintAttributes.Builder().build());
        }
    }

    /**
     * Opens the document file with one specific external print app through a view intent;
     * startActivity throws when no such app is installed.
     */
    public void printDocumentByShare() {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setPackage("com.dynamixsoftware.printershare");
        i.setDataAndType(Uri.fromFile(new File(getIntent().getData().getPath())), "application/pdf");
        startActivity(i);
    }

    public void encryptionDocument(String password) {
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.encryptionDocument(password);
    }

    public void addAttachment(byte[] fileBytes, String fileName) {
        if (pdfEditManager == null){
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }

        pdfEditManager.addAttachment(fileBytes, fileName);
    }


    public void deleteAttachment(int attachmentIndex) {
        if (pdfEditManager == null){
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.deleteAttachment(attachmentIndex);
    }

    public List<Attachment> getAttachments() {
        if (pdfEditManager == null){
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        return pdfEditManager.getAttachments();
    }

    public void addBlankPage(int pageNo) {
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.addBlankPage(pageNo);
    }

    /**
     * Recreates the document from the URI and starts decoding with the password.
     */
    public void reopenDocument(IAppPDFActivity context, Uri uri, String password){
        getController().afterCreate(context ,uri);
        getController().startDecoding(password) ;

    }

    public void clearDocumentInfo(){
        pageBounds.clear();
        docBounds.clear();
    }

    public void clearCacheInfo(){
        CacheManager.clear();
    }

    /**
     * free the page handles of the document with the given handle
     *
     * @param docHandle
     */
    public void closeDocument(long docHandle) {
        // Frees the page handles but keeps the map entry, unlike closeDocument().
        if (docHandles.containsKey(docHandle)) {
            HashMap<Integer, Long> pKeys = docHandles.get(docHandle);
            for (long pageHandle : pKeys.values()) {
                MuPdfPage.free(docHandle, pageHandle);
            }
        }
    }

    /**
     * Frees every page handle recorded for the open document and drops its entry, so a second call
     * finds nothing to free.
     */
    public void closeDocument() {
        DecodeServiceBase decodeServiceBase = getController().getDecodeService();
        MuPdfDocument pdfDocument = (MuPdfDocument) decodeServiceBase.document;
        long docHandle = pdfDocument.getDocumentHandle();
        if (docHandles.containsKey(docHandle)) {
            HashMap<Integer, Long> pKeys = docHandles.get(docHandle);
            for (long pageHandle : pKeys.values()) {
                MuPdfPage.free(docHandle, pageHandle);
            }
            pKeys.clear();
            docHandles.remove(docHandle);
        }
    }

    /**
     * Animated scrolls first force the running scroll to finish.
     */
    public void scrollTo(int x, int y, boolean isAnimation) {
        if (isAnimation) {
            getController().getView().forceFinishScroll();
        }
        getController().getView().scrollTo(x, y);
    }

    public void fling(float width, float height, Rect bitmapRect) {
        view.startFling(width, height, bitmapRect);
        view.redrawView();
    }

    public void scroll(int offsetX, int offsetY) {
        view.startPageScroll(0, offsetY);
    }

    /**
     * update text annotation content
     */
    public void updateTextAnnotContent(String annotH, String updateContent) {
        // Matches by annotation id across all pages and updates every match.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        DecodeServiceBase decodeServiceBase = getController().getDecodeService();
        MuPdfDocument pdfDocument = (MuPdfDocument) decodeServiceBase.document;
        int pageCount = pdfDocument.getPageCount();
        for (int pageNo = 0; pageNo < pageCount; pageNo++) {
            long pageHandle = pdfEditManager.getPageHandle(pageNo);
            long[] annotHandles = MuPdfDocument.getAllAnnotations(pageHandle);
            for (int i = 0; i < annotHandles.length; i++) {
                String annotId = pdfEditManager.getAnnotId(annotHandles[i]);
                if (annotH.equals(annotId)) {
                    pdfEditManager.updateAnnotContent(annotHandles[i], updateContent);
                }
            }
        }
    }

    /**
     * update annotation rect
     */
    public void updateAnnotRect(String annotH, int pageNo, float x, float y) {
        // Matches by id across all pages and moves every match to x,y on page pageNo.
        DecodeServiceBase decodeServiceBase = getController().getDecodeService();
        MuPdfDocument pdfDocument = (MuPdfDocument) decodeServiceBase.document;
        int pageCount = pdfDocument.getPageCount();
        PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        for (int pageNumber = 0; pageNumber < pageCount; pageNumber++) {
            long pageHandle = pdfEditManager.getPageHandle(pageNumber);
            long[] annotHandles = MuPdfDocument.getAllAnnotations(pageHandle);
            for (int i = 0; i < annotHandles.length; i++) {
                String annotId = pdfEditManager.getAnnotId(annotHandles[i]);
                if (annotH.equals(annotId)) {
                    pdfEditManager.updateSignatureRect(annotHandles[i], pageNo, x, y);
                }
            }
        }
    }
    public void setOnSynchronizationOptionListener(
            OnSynchronizationOptionListener synchronizationOptionListener) {
        this.synchronizationOptionListener = synchronizationOptionListener;
    }

    public void setOnViewTouchAddAnnotListener(
            OnViewTouchAddAnnotListener touchListener) {
        this.viewTouchAddAnnotListener = touchListener;
    }

    public void setOnViewTouchShowAnnotListener(
            OnViewTouchShowAnnotListener touchListener) {
        this.viewTouchShowAnnotListener = touchListener;
    }

    public void setOnMuPdfExceptionListener(OnMuPdfExceptionListener listener) {
        this.mupdfExceptionListener = listener;
    }

    public void setOnVerifyKGSignatureCompleteListener(
            OnVerifyKGSignatureCompleteListener listener) {
        this.verifyKGSignatureCompleteListener = listener;
    }

    public void setOnTouchKGSignatureListener(OnTouchKGSignatureListener listener) {
        this.touchKGSignatureListener = listener;
    }

    public PDFHandWriteView getT7ModePDFHandwriteView() {
        return this.handWriteView;
    }

    public void showAnnotInfo(String[] annotInfo, String annotTitle) {
    }

    public void showViewToPDF(View insertView) {
        overlayContainer.addView(insertView);
    }

    public void hiddenViewFromPDF(View removeView) {
        overlayContainer.removeView(removeView);
    }

    public void showCertificateInfo(String[] certificateInfos){

    }

    /**
     * search text without highlight
     *
     * @param text
     */
    public void searchText(String text) {
        // Plain search turns highlighting off before starting.
        DecodeServiceBase.isNeedHighlight = false;
        getController().searchText(text, "false");
    }

    /**
     * search text and highlight text
     *
     * @param text
     */
    public void searchText(String text, boolean insertPos, int height) {
        // Empty text only logs; otherwise highlighting is turned on and insertPos selects the
        // "true" or "false" search argument.
        if (!TextUtils.isEmpty(text)) {
            DecodeServiceBase.isNeedHighlight = true;
            getController().setHeight(height);
            if (insertPos) {
                getController().searchText(text, "true");
            } else {
                getController().searchText(text, "false");
            }
        } else {
            Log.e("IAppPDFActivity", "search text is null");
        }
    }

    /**
     * Stop searching text and highlight text
     */
    public void stopSearchText(){
        getController().closeSearch();
    }

    /**
     * insert line by params
     */

    public void insertLineByPos(float x0, float y0, float x1, float y1) {
        // Draws on the current page, authored by userName.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.insertLineByPos(getCurrentPageNo(), x0, y0, x1, y1, userName);
    }

    /**
     * insert rect by params
     */
    public void insertRectByPos(float minX1, float minY1, float maxX1, float maxY1) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.insertRectByPos(getCurrentPageNo(), minX1, minY1, maxX1, maxY1, userName);
    }

    //计算移动虚框的初始位置
    private RectF calcLocateRect(float scale, Bitmap signatureBitmap) {
        // Initial frame for a located image: a square of view width / scale, centred horizontally
        // and centred in the top two thirds of the view. E.g. a 1080 x 1920 view with scale 4
        // gives a 270 px square at x 405, y 505.
        float locate_rect_width = view.getWidth() / scale;
        float start_x = (view.getWidth() - locate_rect_width) / 2;
        float start_y = (view.getHeight() * 2 / 3 - locate_rect_width) / 2;
        float right = start_x + locate_rect_width;
        float bottom = start_y + locate_rect_width;
        // Scale 0 replaces the square with the bitmap's own size, centred the same way.
        if (scale == 0) {
            start_x = (view.getWidth() - signatureBitmap.getWidth()) / 2;
            start_y = (view.getHeight() * 2 / 3 - signatureBitmap.getHeight()) / 2;
            right = start_x + signatureBitmap.getWidth();
            bottom = start_y + signatureBitmap.getHeight();
        }

        RectF locate_rectF = new RectF(start_x, start_y, right, bottom);
        return locate_rectF;
    }

    /**
     * open locate signature image
     */
    public void openLocateSignature(Bitmap signatureBitmap) {
        // Default frame is a quarter of the view width.
        float scale = 4f;
        RectF locate_rectF = calcLocateRect(scale, signatureBitmap);
        showLocateSignature(signatureBitmap, 0, false, locate_rectF);
    }

    public void openLocateSignature(Bitmap signatureBitmap, float scale) {
        RectF locate_rectF = calcLocateRect(scale, signatureBitmap);
        showLocateSignature(signatureBitmap, 0, false, locate_rectF);
    }

    /**
     * open locate signature image
     */
    public void openPNGLocateSignature(Bitmap signatureBitmap, RectF locateRect) {
        if (locateRect == null) {
            RectF locate_rectF = calcLocateRect(0, signatureBitmap);
            showLocateSignature(signatureBitmap, 0, true, locate_rectF);
        } else {
            showLocateSignature(signatureBitmap, 0, true, locateRect);
        }
    }

    public void openLocateSignature(Bitmap signatureBitmap, float scale, int bgColor) {
        RectF locate_rectF = calcLocateRect(scale, signatureBitmap);
        showLocateSignatureWithBackground(signatureBitmap, 0, bgColor, false, locate_rectF);
    }
    /**
     * Mode 1 hands the confirmed area to the local signature listener instead of inserting it.
     */
    public void openLocateSignature(Bitmap signatureBitmap, float scale, boolean isZoom) {
        RectF locate_rectF = calcLocateRect(scale, signatureBitmap);
        showLocateSignature(signatureBitmap, 1, false, locate_rectF);
    }

    // mode 0 inserts the image, 2 opens the seal popup, others hand the image to the local signature listener
    private void showLocateSignature(Bitmap signatureBitmap, int mode, boolean isPng, RectF locateRectF) {
        showLocateSignatureWithBackground(signatureBitmap, mode, Color.WHITE, isPng, locateRectF);
    }

    /**
     * Read-only mode only toasts. Otherwise replaces any previous frame and image and places the
     * image at the frame.
     */
    private void showLocateSignatureWithBackground(Bitmap signatureBitmap, int mode, int bgColor, boolean isPng, RectF locate_rectF) {
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            if (locateSignatureView != null) {
                overlayContainer.removeView(locateSignatureView);
            }
            if (signatureImageView != null) {
                overlayContainer.removeView(signatureImageView);
            }
            // For a one-page document in vertical scroll mode the frame's area is limited to the
            // page's drawn height when that is shorter than the screen.
            int view_height = view.getHeight();
            int view_width = view.getWidth();
            if (pageViewMode == PageViewMode.VSCROLL && getPageCount() == 1) {
                DocumentModel dm = getController().getDocumentModel();
                Page cur = dm.getCurrentPageObject();
                ViewState vs = ViewState.get(getController().getDocumentController());
                RectF bound = vs.getBounds(cur);
                if (bound.height() < screenHeight) {
                    view_height = (int) bound.height();
                }
            }
            locateSignatureView = new LocateSignatureView(this, view.getView(), view_width, view_height, locate_rectF);
            signatureImageView = new ImageView(context);
            signatureImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            signatureImageView.setImageBitmap(signatureBitmap);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) locate_rectF.width(), (int) locate_rectF.height());
            params.leftMargin = (int) locate_rectF.left;
            params.topMargin = (int) locate_rectF.top;
            overlayContainer.addView(signatureImageView, params);
            overlayContainer.addView(locateSignatureView);
            // Action 2 makes the image follow the frame's position and size; action 1 opens the
            // popup chosen by mode.
            locateSignatureView.setLocatePosition(new LocateSignatureView.ILocatePosition() {
                @Override
                public void setLocatePosition(RectF new_rectF, int action_type) {
                    // 2: the image follows the frame; 1: the confirm popup opens
                    if (action_type == 2) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) signatureImageView.getLayoutParams();
                        layoutParams.leftMargin = (int) new_rectF.left;
                        layoutParams.topMargin = (int) new_rectF.top;
                        layoutParams.height = (int) new_rectF.height();
                        layoutParams.width = (int) new_rectF.width();
                        signatureImageView.setLayoutParams(layoutParams);
                    } else if (action_type == 1) {
                        if (mode == 0) {
                            showSignaturePopup(signatureImageView, new_rectF);
                        } else if(mode == 2){
                            showSealModePopup(signatureImageView, new_rectF);
                        } else {
                            showSignaturePopupWithMode(signatureImageView, new_rectF, mode);
                        }
                    }
                }
            });
        }
    }

    public void setOnLocalSignatureListener(
            OnLocalSignatureListener s_OnLocalSignatureListener) {
        this.onLocalSignatureListener = s_OnLocalSignatureListener;
    }

    //定位签名弹出窗
    private void showSignaturePopup(View rely_view, RectF area_rectF) {
        showSignaturePopupWithMode(rely_view, area_rectF, 0);
    }

    /**
     * Confirm saves the image view's drawing cache as JPEG, maps the frame's top-left to page
     * units and scales its size. Mode 0 inserts it with keySN, other modes pass the page-unit box
     * to the local signature listener. Both buttons remove the frame and image.
     */
    private void showSignaturePopupWithMode(View rely_view, RectF area_rectF, int mode) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        int padding = (int) (8 * densityCoefficient);
        GradientDrawable cornerDrawable = new GradientDrawable();
        cornerDrawable.setCornerRadius(2f);
        cornerDrawable.setStroke(2, Color.BLUE);
        cornerDrawable.setColor(Color.WHITE);
        TextView downView = new TextView(context);
        downView.setText("取消");
        downView.setTextColor(Color.BLACK);
        downView.setTextSize(18.0f);
        downView.setPadding(padding, padding, padding, padding);
        downView.setBackground(cornerDrawable);
        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                overlayContainer.removeView(locateSignatureView);
                overlayContainer.removeView(signatureImageView);
            }
        });
        TextView upView = new TextView(context);
        upView.setText("确定");
        upView.setTextColor(Color.BLACK);
        upView.setTextSize(18.0f);
        upView.setPadding(padding, padding, padding, padding);
        upView.setBackground(cornerDrawable);
        upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (pdfEditManager == null) {
                    pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
                }
                // Refreshes the shared page size and zoom before mapping so the result belongs to
                // the current page.
                updateCurrentPageMetrics();
                float[] result2 = getInsertXY(area_rectF.left - 4, area_rectF.top - 4, true, 0);
                // E.g. 612 units on a 1080 px view: a 270 px frame is about 153 units before the
                // zoom division.
                float scale = (actWidth / view.getWidth());
                float area_rect_width = area_rectF.width() * scale;
                float area_rect_height = area_rectF.height() * scale;
                Log.d("tbz", "actWidth = " + actWidth + ", view width = " + view.getWidth());
                Log.d("tbz", "scale = " + scale);
                Log.d("tbz", "area_rect_width = " + area_rect_width + ", area_rect_height = " + area_rect_height);
                String signImgPath = FileUtils.getPdfWriteImagePath();
                // The drawing cache is turned off again after the save so later captures are taken
                // fresh.
                signatureImageView.setDrawingCacheEnabled(true);
                Bitmap cur_bitmap = signatureImageView.getDrawingCache();
                if (cur_bitmap != null) {
                    boolean save_flag = FileUtils.saveImage(cur_bitmap, signImgPath, Bitmap.CompressFormat.JPEG, null);
                    signatureImageView.setDrawingCacheEnabled(false);
                    if (save_flag) {
                        if (mode == 0) {
                            pdfEditManager.insertImageByPos(signImgPath, insertPageNo, result2[0], result2[1],
                                    area_rect_width / imagezoom, area_rect_height / imagezoom, userName, keySN);
                        } else if (onLocalSignatureListener != null) {
                            onLocalSignatureListener.onLocalSingatureFinish(signImgPath, result2[0], result2[1],
                                    result2[0] + area_rect_width / imagezoom, result2[1] + area_rect_height / imagezoom, insertPageNo);
                        }
                    }
                }
                overlayContainer.removeView(locateSignatureView);
                overlayContainer.removeView(signatureImageView);
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.addView(upView);
        linearLayout.addView(downView);
        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup opens under the image view.
        popupWindow.showAsDropDown(rely_view);
    }
    private LinearLayout thumnailContainer;
    private HorizontalScrollViewAdapter scrollViewAdapter;
    private int lastThumnailIndex;
    private float defaultZoom = 1.0F;

    public void setOnTouchReadOnlyListener(
            TouchReadOnlyListener onTouchReadOnlyListener) {
        this.touchReadOnlyListener = onTouchReadOnlyListener;
    }

    public void setOnDelDifUserListener(
            DelDifUserListener onDelDifUserListener) {
        this.delDifUserListener = onDelDifUserListener;
    }

    public void setLongTouchAnnotListener(
            LongTouchAnnotListener onLongTouchAnnotListener) {
        this.onLongTouchAnnotListener = onLongTouchAnnotListener;
    }

    public LongTouchAnnotState getLongTouchAnnotState() {
        return longTouchAnnotMode;
    }

    public void setLongTouchAnnotState(LongTouchAnnotState mode) {
        longTouchAnnotMode = mode;
    }
    private LinkedList<PageText> pageTextList;

    /**
     * Renders pages from start to end inclusive at a fixed width, each height from the page's
     * aspect: width 120 for a 612 x 792 page gives 155.
     */
    private SparseArray<ByteBufferBitmap> loadThumnailBitmaps(
            int target_thumnail_width, int start_index, int end_index) {
        SparseArray<ByteBufferBitmap> bmpList = new SparseArray<ByteBufferBitmap>();
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController()
                .getDecodeService().document;
        ViewState viewState = ViewState
                .get(getController().getDocumentController());
        RectF r = new RectF(0, 0, 1, 1);
        for (int i = start_index; i <= end_index; i++) {
            RectF actPageRect = getController().getDocumentModel()
                    .getPageObject(i).getBounds(1.0f);
            int target_thumnail_height = (int) (target_thumnail_width
                    * actPageRect.height() / (actPageRect.width()));
            MuPdfPage muPdfPage = muPdfDocument.getPage(i);
            ByteBufferBitmap bmp = muPdfPage.renderBitmap(viewState,
                    target_thumnail_width, target_thumnail_height, r);
            bmpList.put(i, bmp);
        }
        return bmpList;
    }

    /**
     * Single-page version used when the strip reaches a page that is not loaded yet.
     */
    private synchronized ByteBufferBitmap renderThumnailBitmap(int target_thumnail_width, int index) {
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController()
                .getDecodeService().document;

        Page page = getController().getDocumentModel().getPageObject(index);
        ViewState viewState = ViewState
                .get(getController().getDocumentController());

        RectF actPageRect = page.getBounds(1.0f);
        RectF r = new RectF(0, 0, 1, 1);
        int target_thumnail_height = (int) (target_thumnail_width
                * actPageRect.height() / (actPageRect.width()));
        MuPdfPage muPdfPage = muPdfDocument.getPage(index);
        ByteBufferBitmap bmp = muPdfPage
                .renderBitmap(viewState,
                        target_thumnail_width, target_thumnail_height, r);
        return bmp;
    }

    /**
     * 显示缩略图导航条
     *
     * @param thumnail_width       缩略图宽度
     * @param deleteButton         加载进度视图
     * @param cancelButton         关闭按钮
     * @param bgColor              背景颜色
     * @param textSize             文字大小
     * @param isDismissAfterClick  点击是否消失
     */
    public void showThumnailsView(final int thumnail_width, View deleteButton,
                                  View cancelButton, int bgColor, int textSize, boolean isDismissAfterClick) {
        // Builds the strip only when none is showing. per_screen_page is screen width / thumb
        // width + 2; the range starts half of that before the current page and spans three times
        // it, clamped. E.g. 1080 px and 120 px thumbs give 11; at page 20 of 100 the range is 15
        // to 48. Loading happens on a worker thread and message 48 fills the strip.
        if (null == thumnailContainer || !thumnailContainer.isShown()) {
            int per_screen_page = (int) (screenWidth / thumnail_width) + 2;
            Log.d("tbz", "count = " + per_screen_page);
            firstThumnailIndex = getController().getDocumentModel()
                    .getCurrentDocPageIndex()
                    - per_screen_page / 2;
            if (firstThumnailIndex < 0)
                firstThumnailIndex = 0;
            // When clamping at the end leaves fewer than three screens, the start resets to page
            // 0.
            lastThumnailIndex = firstThumnailIndex + 3 * per_screen_page;
            if (lastThumnailIndex > getPageCount() - 1) {
                lastThumnailIndex = getPageCount() - 1;
                if (lastThumnailIndex - firstThumnailIndex < 3 * per_screen_page)
                    firstThumnailIndex = 0;
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    thumnails = loadThumnailBitmaps(
                            thumnail_width, firstThumnailIndex,
                            lastThumnailIndex);
                    Message msg = new Message();
                    msg.what = 48;
                    msg.arg1 = textSize;
                    messageHandler.sendMessage(msg);
                }
            }).start();
            RectF rect = getController().getDocumentModel()
                    .getCurrentPageObject().getBounds(1.0f);

            int target_thumnail_height = (int) (thumnail_width
                    * rect.height() / (rect.width()));

            thumnailView = new MyHorizontalScrollView(this, firstThumnailIndex,
                    target_thumnail_height, bgColor);
            thumnailView
                    .setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

                        @Override
                        public void onClick(View view, int pos) {
                            jumpToPage(pos);
                            if (isDismissAfterClick)
                                removeThumnailsView();
                        }
                    });
            thumnailView
                    .setOnCurrentItemChangeListener(new MyHorizontalScrollView.OnCurrentItemChangeListener() {
                        @Override
                        public void onCurrentItemChanged(boolean isLastIndex) {
                            // Each edge hit widens the range by one page.
                            if (isLastIndex) {
                                if (lastThumnailIndex < getPageCount() - 1)
                                    lastThumnailIndex++;
                            } else {
                                if (firstThumnailIndex > 0)
                                    firstThumnailIndex--;
                            }
                            Log.d("tbz", "firstThumnailIndex = " + firstThumnailIndex
                                    + ", lastThumnailIndex = "
                                    + lastThumnailIndex);
                            // 按需渲染尚未加载的缩略图
                            for (int i = firstThumnailIndex; i <= lastThumnailIndex; i++) {
                                // Missing thumbnails render on their own thread and update the
                                // adapter on the UI thread; rendering stops while
                                // progressBarStatus is 1.
                                if (thumnails.get(i) == null) {
                                    if (progressBarStatus == 1)
                                        return;
                                    final int index = i;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final ByteBufferBitmap bitmap = renderThumnailBitmap(
                                                    thumnail_width, index);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    thumnails.put(index, bitmap);
                                                    scrollViewAdapter.updateData(thumnails);
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            }
                        }
                    });

            thumnailView.showProgressView(deleteButton);
            FrameLayout.LayoutParams container_params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            thumnailContainer = new LinearLayout(context);
            thumnailContainer.setOrientation(LinearLayout.VERTICAL);
            container_params.gravity = Gravity.BOTTOM;
            thumnailContainer.setLayoutParams(container_params);

            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_params.gravity = Gravity.RIGHT;
            cancelButton.setLayoutParams(ll_params);
            thumnailContainer.addView(cancelButton);
            thumnailContainer.addView(thumnailView);
            overlayContainer.addView(thumnailContainer);
        }
    }

    /**
     * 删除缩略图导航条
     */
    public void removeThumnailsView() {
        if (null != thumnailContainer && thumnailContainer.isShown()) {
            overlayContainer.removeView(thumnailContainer);
            thumnailContainer = null;
        }
    }
    public void setOnPageLongPressListener(OnPageLongPressListener listener) {
        this.onPageLongPressListener = listener;
    }

    /**
     * 设置选择文本状态变化监听
     *
     * @param selectStateListener
     */
    public void setOnSelectStateListener(
            SelectStateListener selectStateListener) {
        // Registering a listener also enables long-press text selection.
        isLongTouchSelectState = true;
        this.onSelectStateListener = selectStateListener;
    }

    /**
     * 批注页具有域时，返回true
     */
    public boolean hasField(float x, float y) {
        // Maps the point, stores the annotation handle found there in currAnnotation, and returns
        // whether that handle exists in the document.
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        float[] pos_zoom;
        if (!getController().getBookSettings().pageAlign
                .equals(PageAlign.HEIGHT)) {
            pos_zoom = getInsertXY(x, y, true, 0);
        } else
            pos_zoom = getInsertXYForSinglePage(x, y, true, 0);
        if (pos_zoom[0] != -1) {
            currAnnotation = pdfEditManager.getAnnotHandle(insertPageNo,
                    pos_zoom[0], pos_zoom[1]);
            return pdfEditManager.existFieldInDocument(currAnnotation);
        } else
            return false;
    }

    /**
     * 获取选择文本矩形框view
     */
    public SelectRectView getSelectView() {
        return selectRectView;
    }

    /**
     * 选择文本
     *
     * @param start_doc_x    选择矩形框起点文档坐标X值
     * @param start_doc_y    选择矩形框起点文档坐标Y值
     * @param move_doc_x     选择矩形框动点文档坐标X值
     * @param move_doc_y     选择矩形框动点文档坐标Y值
     * @param all_text_list  该页全部文字
     * @param text_list      选择到的文字
     * @param touch_doc_y    用于选择矩形框的顶点
     * @param touch_doc_y_up 用于选择矩形框的低点
     */
    public void selectText(float start_doc_x, float start_doc_y,
                           float move_doc_x, float move_doc_y, LinkedList<PageText> all_text_list,
                           LinkedList<PageText> text_list, float touch_doc_y,
                           float touch_doc_y_up) {
        // A glyph is selected when a strip 10 units tall around its vertical middle lies inside
        // the band from touch_doc_y to touch_doc_y_up. Glyphs that only cross the band are taken
        // unless they are right of and below the moving point, or left of and above the start.
        // Empty and space glyphs are skipped.
        if (selectRectView.getVisibility() != View.VISIBLE) {
            selectRectView.setVisibility(View.VISIBLE);
        }
        for (PageText pageText : all_text_list) {
            if (!TextUtils.isEmpty(pageText.getCodeValue())
                    && !pageText.getCodeValue().equals(" ")) {
                // Half the glyph height gives the glyph's vertical middle.
                float offset = pageText.getCodeRectF().height() / 2;
                float base_y = pageText.getCodeRectF().top + offset;
                // 以文字中线为基准构造一个窄矩形来判断是否选中
                RectF codeF = new RectF(pageText.getCodeRectF().left, base_y - 5,
                        pageText.getCodeRectF().right, base_y + 5);
                RectF touch_rect = new RectF(0, touch_doc_y, actWidth,
                        touch_doc_y_up);
                boolean isContains = new RectF(touch_rect).contains(codeF);
                boolean isIntersect = new RectF(touch_rect).intersect(codeF);
                if (isContains) {
                    text_list.add(pageText);
                    continue;
                }
                // Partly covered glyphs at the band edges decide the selection's ragged start and
                // end.
                if (isIntersect) {
                    if (codeF.right > move_doc_x && codeF.bottom > move_doc_y)
                        continue;
                    if (codeF.left < start_doc_x && codeF.top < start_doc_y)
                        continue;
                    text_list.add(pageText);
                }
            }
        }
    }

    /**
     * 根据文档坐标矩形获取屏幕坐标矩形
     *
     * @param doc_rect 文档坐标矩形
     * @return 屏幕坐标矩形，页面不存在时为null
     */
    public RectF getScreenRectByDocumentRect(RectF doc_rect) {
        // Same mapping as the array version but always on insertPageNo; returns null when that
        // page has no object.
        float[] screenRect = new float[4];
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        RectF rectF = pdfEditManager.getPageBounds(insertPageNo);
        actWidth = rectF.width();
        actHeight = rectF.height();
        float imagezoom = ((GLView) view).getBase().getZoomModel().getZoom();
        Page page = getController().getDocumentModel().getPageByDocIndex(
                insertPageNo);
        if (null == page)
            return null;
        RectF bounds = page.getBounds(imagezoom);
        float top = bounds.top;
        float bottom = bounds.bottom;
        float left = bounds.left;
        float right = bounds.right;

        if (!getController().getBookSettings().pageAlign
                .equals(PageAlign.HEIGHT)) {
            screenRect[0] = (doc_rect.left * (bottom - top) / actHeight)
                    - ((GLView) view).getScrollX();
        } else {
            if (((GLView) view).getScrollX() == 0)
                screenRect[0] = (doc_rect.left * (bottom - top) / actHeight)
                        + getHorizontalMargin() - ((GLView) view).getScrollX();
            else
                screenRect[0] = (doc_rect.left * (bottom - top) / actHeight)
                        - (view.getView().getScrollX() - left);
        }
        screenRect[1] = (doc_rect.top * (bottom - top) / actHeight)
                - ((GLView) view).getScrollY() + top;
        screenRect[2] = ((doc_rect.right - doc_rect.left) * (bottom - top) / actHeight)
                + screenRect[0];
        screenRect[3] = ((doc_rect.bottom - doc_rect.top) * (bottom - top) / actHeight)
                + screenRect[1];
        return new RectF(screenRect[0], screenRect[1], screenRect[2], screenRect[3]);
    }

    /**
     * 获取该页全部文字
     *
     * @return 该页全部文字集合
     */
    public LinkedList<PageText> getPageAllText() {
        // Fills a screen rect for each glyph on insertPageNo that has none, so selection can draw
        // them.
        MuPdfDocument muPdfDocument = (MuPdfDocument) getController()
                .getDecodeService().document;
        MuPdfPage muPdfPage = muPdfDocument.getPage(insertPageNo);
        LinkedList<PageText> pageTexts = muPdfPage.getPageAllText();
        Iterator<PageText> iterator = pageTexts.iterator();
        while (iterator.hasNext()) {
            PageText pageText = iterator.next();
            if (pageText.getScreen_rect() == null
                    || pageText.getScreen_rect().isEmpty()) {
                RectF rectF = getScreenRectByDocumentRect(pageText
                        .getCodeRectF());
                pageText.setScreen_rect(rectF);
            }
        }
        return pageTexts;
    }

    /**
     * 取消选择
     *
     * @param isRefreshDoc      是否刷新当前页
     * @param isInsertHighlight 添加高亮效果
     */
    public void cancelSelect(boolean isRefreshDoc,boolean isInsertHighlight  ) {
        // pageTextList must have been set through setSelectText before this runs. Highlight writes
        // quad points for the selection; without highlight, a refresh stores the selection on the
        // page object for drawing. Always returns to viewing mode and hides the selection view.
        if (isInsertHighlight && !pageTextList.isEmpty()) {
            if (pdfEditManager == null)
                pdfEditManager = new PDFEditManager(getIntent(),
                        this, getController());
            pdfEditManager.insertQuadpoints(insertPageNo,userName,pageTextList);

        }
        if (isRefreshDoc) {
            if (!pageTextList.isEmpty() && !isInsertHighlight) {
                Page page = getController().getDocumentModel()
                        .getPageByDocIndex(insertPageNo);
                page.setSelectPageText(pageTextList);
            }
            refreshPage(insertPageNo);
        }
        mode = Mode.Viewing;
        selectRectView.reset();
        selectRectView.setVisibility(View.GONE);
    }

    public void setSelectText(LinkedList<PageText> pageTextList) {
        this.pageTextList = pageTextList;
    }

    /**
     * 获取已选择的文字
     */
    public String getSelectText() {
        if (pageTextList == null) {
            return "";
        }
        StringBuilder putTileString = new StringBuilder();
        PageText[] pageTexts = new PageText[pageTextList.size()];
        pageTexts = pageTextList.toArray(pageTexts);
        for (int i = 0; i < pageTexts.length; i++) {
            PageText pageText = pageTexts[i];
            putTileString.append(pageText.getCodeValue());
        }
        return putTileString.toString();
    }

    /**
     * 获取长按文字选择时间
     *
     * @return
     */
    public float getLongTouchTime() {
        // The long-press time is stored in the defaultZoom field.
        return defaultZoom;
    }

    /**
     * 设置长按选择文字时间
     *
     * @param time
     */
    public void setLongTouchTime(float time) {
        this.defaultZoom = time;
    }

    /**
     * 在多页文档上盖骑缝章
     *
     * @param y 骑缝章Y轴位置
     */
    public void doSavePerforationSideSeal(Bitmap bitmap, final float y) {
            // Cuts the seal into vertical strips and puts one strip at the right edge of
            // consecutive pages at y. Up to perforation_max_size + 1 pages, there is one strip per
            // page. Beyond that the seal is cut into perforation_max_size strips repeated per
            // group of that many pages; a leftover of one page joins the last group cut into max +
            // 1 strips, and a leftover of two or more gets its own cut.
            int mod = 0;
            int seal_image_count = 1;
            int page_count = getPageCount();
            if (page_count >= 2) {
                if (pdfEditManager == null)
                    pdfEditManager = new PDFEditManager(getIntent(), this,
                            getController());
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String dateTime = formatter.format(new Date());
                String createTime = CommonMethodAndStringUtil
                        .formatDateTimeToPDF(dateTime);

                // Strip files are named from signaturePath and the user name.
                String total_pre_path = signaturePath + userName + "_";
                List<ImagePiece> mItemBitmaps = ImageSplitter.split(
                        bitmap,
                        page_count > perforation_max_size + 1 ? perforation_max_size
                                : page_count, 1, total_pre_path);

                // E.g. max 5: 12 pages give two groups (pages 0 to 9) and a 2-strip cut for pages
                // 10 and 11; 11 pages give one group (0 to 4) and a 6-strip cut for pages 5 to 10.
                if (page_count > perforation_max_size + 1) {
                    mod = page_count % perforation_max_size;
                    if (mod == 0 || mod > 1) {
                        seal_image_count = page_count / perforation_max_size;
                    } else if (mod == 1) {
                        if (page_count / perforation_max_size - 1 < 1) {
                            seal_image_count = 1;
                        } else {
                            seal_image_count = page_count / perforation_max_size - 1;
                        }
                    }
                }
                for (int m = 0; m < seal_image_count; m++) {
                    for (int i = 0; i < mItemBitmaps.size(); i++) {
                        int insert_page_no = perforation_max_size * m + i;
                        File file = new File(mItemBitmaps.get(i).getFilePath());
                        boolean save = true;
                        Bitmap bitmap2 = mItemBitmaps.get(i).getBitmap();
                        // A strip file that already exists is reused without being written again.
                        if (!file.exists())
                            save = FileUtils.saveImage(bitmap2,
                                    file.getAbsolutePath(),
                                    Bitmap.CompressFormat.JPEG, null);
                        if (save)
                            insertSealImageOnPage(userName, insert_page_no, file, y,
                                    bitmap2.getWidth(), bitmap2.getHeight(), createTime);
                        else
                            Log.e("IAppPDFActivity", file.getAbsolutePath() + "保存失败");
                    }
                }
                // The merged last group is cut afresh into max + 1 strips.
                if (mod == 1) {
                    mItemBitmaps = ImageSplitter.split(bitmap, perforation_max_size + mod, 1,
                            total_pre_path);
                    for (int i = 0; i < perforation_max_size + mod; i++) {
                        int insert_page_no = perforation_max_size
                                * seal_image_count + i;
                        Bitmap bitmap2 = mItemBitmaps.get(i).getBitmap();
                        File file2 = new File(mItemBitmaps.get(i).getFilePath());
                        insertSealImageOnPage(userName, insert_page_no, file2, y,
                                bitmap2.getWidth(), bitmap2.getHeight(), createTime);
                    }
                } else if (mod > 1) {
                    // A leftover of two or more pages gets exactly one strip per page.
                    mItemBitmaps = ImageSplitter.split(bitmap, mod, 1, total_pre_path);
                    for (int i = 0; i < mod; i++) {
                        int insert_page_no = perforation_max_size
                                * seal_image_count + i;
                        Bitmap bitmap2 = mItemBitmaps.get(i).getBitmap();
                        File ff = new File(mItemBitmaps.get(i).getFilePath());
                        insertSealImageOnPage(userName, insert_page_no, ff, y,
                                bitmap2.getWidth(), bitmap2.getHeight(), createTime);
                    }
                }
                refreshDocument();
            } else {
                Toast.makeText(this.context, "页数不够，无法盖骑缝章，请在两页或两页以上的文档重试", Toast.LENGTH_LONG).show();
            }
    }

    /**
     * @param insert_page_no
     * @param insert_file    盖章图片
     * @param insert_y       y轴位置
     */
    private void insertSealImageOnPage(String userName, int insert_page_no,
                                       File insert_file, float insert_y, float bitmap_width,
                                       float bitmap_height, String createTime) {
        // Pages past the end are ignored. The strip is placed flush with the page's right edge at
        // y.
        if (insert_page_no < getPageCount()) {
            RectF rectF = pdfEditManager.getPageBounds(insert_page_no);
            actWidth = rectF.width();
            actHeight = rectF.height();
            float zoom = ((GLView) view).getBase().getZoomModel().getZoom();
            // Page units per pixel, e.g. 612 / 1080 / 1 is about 0.567.
            float imagezoom = actWidth / view.getWidth() / zoom;
            float insert_image_width = bitmap_width * imagezoom;
            float insert_image_height = bitmap_height * imagezoom;
            float insert_x = actWidth - insert_image_width;
            if (insert_file.exists()) {
                pdfEditManager.insertImageByPosBat(insert_file.getAbsolutePath(), insert_page_no,
                        insert_x, insert_y, insert_image_width,
                        insert_image_height, userName, createTime, null);
            } else {
                Log.e("IAppPDFActivity", insert_file.getAbsolutePath() + "不存在");
            }
        }
    }
    private ImageView sealImageView;

 

    /**
     * 清除批注图形
     */
    public class ClearVectorThread implements Runnable {
        /**
         * Erase box in screen pixels; run converts it to page units.
         */
        private float eraseTop, eraseBottom, eraseLeft, eraseRight;

        public ClearVectorThread(float erase_top,float erase_bottom,float erase_left,float erase_right){
            eraseTop = erase_top;
            eraseBottom = erase_bottom;
            eraseLeft = erase_left;
            eraseRight = erase_right;
        }

        @Override
        public void run() {
            // Finds annotations under the box. For each by userName, vector ones are clipped with
            // cutVertorInfo and updated, or deleted when nothing remains; others are deleted
            // outright. Posts 2001 to redraw when anything changed, 2004 when hits existed but
            // none changed. The handwriting view is locked meanwhile and those messages unlock it.
            synchronized (this){
                float[] rect;
                long currAnnotaion;
                long[] currAnnotations = getAnnotHandleListByRect(eraseTop, eraseBottom,
                        eraseLeft,eraseRight);
                int count = 0;
                Log.d("Robin", "del_list currAnnotation : ");
                if(handWriteView != null){
                    handWriteView.lockView();
                }
                for (int i = 0, n = currAnnotations.length; i < n; i++) {
                    currAnnotaion = currAnnotations[i];

                    if (currAnnotaion != -1) {
                        delVertorFlag = 1;
                        // Set as soon as any hit is processed; reset by 2001 or 2004.
                        String authorName = pdfEditManager.getAnnotAuthor(currAnnotaion);
                        // 只处理当前用户的批注
                        if (authorName.equals(IAppPDFActivity.userName)) {
                            String vector_data = pdfEditManager.getAnnotVerctorData(currAnnotaion);
                            if (!(TextUtils.isEmpty(vector_data))) {
                                rect = pdfEditManager.getAnnotRect(currAnnotaion);
                                Log.d("Robin", "del_list currAnnotation : " + currAnnotaion);
                                if (!(TextUtils.isEmpty(vector_data))) {
                                    Log.d("Robin", "del_list vector_data : " + vector_data.length());
                                    float[] point1,point2;
                                    if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
                                        point1 = getInsertXY(eraseLeft, eraseBottom, true, 0);
                                        point2 = getInsertXY(eraseRight, eraseTop, true, 0);
                                    }
                                    else{
                                        point1 = getInsertXYForSinglePage(eraseLeft, eraseBottom, true, 0);
                                        point2 = getInsertXYForSinglePage(eraseRight, eraseTop, true, 0);

                                    }

                                    Log.d("iAppPDF.so", "point1 = " + point1[0] + ", " + point1[1] + ", point2 = " + point2[0] + ", " + point2[1]);

                                    // The box passed to cutVertorInfo is made relative to the
                                    // annotation's rect, with axes swapped at 90 and 270 degrees
                                    // and y measured from rect[3] at other angles.
                                    if(rotate == 90) {
                                        vector_data = cutVertorInfo(vector_data, point2[1] - rect[1], point1[0] - rect[0], point1[1] - rect[1], point2[0] - rect[0]);
                                    }
                                    else if(rotate == 270){
                                        vector_data = cutVertorInfo(vector_data, rect[3] - point2[1], rect[2] - point1[0], rect[3] - point1[1], rect[2] - point2[0]);
                                    }
                                    else {
                                        vector_data = cutVertorInfo(vector_data, point1[0] - rect[0], rect[3] - point1[1], point2[0] - rect[0], rect[3] - point2[1]);
                                    }
                                    if (!TextUtils.isEmpty(vector_data)){
                                        // Updates are skipped while progressBarStatus is nonzero,
                                        // while deletions above and below still happen.
                                        if( progressBarStatus == 0) {
                                            pdfEditManager.updateVector("", vector_data, insertPageNo, currAnnotaion);
                                            count++;
                                        }
                                    }
                                    else{
                                        pdfEditManager.deleteOneSignature(currAnnotaion);
                                        count++;
                                    }
                                }


                            } else {

                                pdfEditManager.deleteOneSignature(currAnnotaion);
                                count++;
                            }
                        }

                    }
                }
                // A nonzero count means something was updated or deleted and the page must be
                // redrawn.
                if(count != 0) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("pageNo", insertPageNo);
                    msg.setData(bundle);
                    msg.obj = handWriteView;
                    msg.what = 2001;
                    messageHandler.sendMessage(msg);
                }
                else if(currAnnotations.length != 0){
                    Message msg = new Message();
                    msg.what = 2004;
                    msg.obj = handWriteView;
                    messageHandler.sendMessage(msg);
                }
            }
        }

    }
    /**
     * 显示印章模式的弹框
     *
     * @param rely_view
     */
    private void showSealModePopup(View rely_view, RectF area_rectF) {
        // Offers cancel, one-side multi-page and two-side split seals for the located image; the
        // image view is kept in sealImageView for the save.
        if (popupWindow != null)
            popupWindow.dismiss();
        sealImageView = (ImageView) rely_view;
        int padding = (int) (8 * densityCoefficient);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(2);
        gd.setStroke(2, Color.BLUE);
        gd.setColor(Color.WHITE);

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(Color.BLACK);
        cancel.setTextSize(18);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setBackground(gd);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                overlayContainer.removeView(locateSignatureView);
                overlayContainer.removeView(signatureImageView);
            }
        });


        TextView side = new TextView(context);
        side.setText("单侧多页");
        side.setTextColor(Color.BLACK);
        side.setTextSize(18);
        side.setPadding(padding, padding, padding, padding);
        side.setBackground(gd);
        side.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                savePerforationSealFromArea(area_rectF, true);
            }
        });

        TextView div = new TextView(context);
        div.setText("双侧对开");
        div.setTextColor(Color.BLACK);
        div.setTextSize(18);
        div.setPadding(padding, padding, padding, padding);
        div.setBackground(gd);
        div.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                savePerforationSealFromArea(area_rectF, false);
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0);
        layout.addView(cancel);
        layout.addView(side);
        layout.addView(div);

        popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(rely_view);

    }

    /**
     * 单侧多页/双侧对开盖章
     *
     * @param area_rectF
     * @param isSide
     */
    private void savePerforationSealFromArea(RectF area_rectF, boolean isSide) {
        // Only the y of the frame's mapped top-left is used; each seal method fixes x itself. The
        // frame and image are removed afterwards.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        }
        updateCurrentPageMetrics();
        // The 4 px subtraction cancels the 4 px added inside getInsertXY.
        float[] insertXY = getInsertXY(area_rectF.left - 4, area_rectF.top - 4, true, 0);
        sealImageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = sealImageView.getDrawingCache();
        if (bitmap != null) {
            if (isSide) {
                doSavePerforationSideSeal(bitmap, insertXY[1]);
            } else {
                doSavePerforationDivSeal(bitmap, insertXY[1]);
            }
        }
        overlayContainer.removeView(locateSignatureView);
        overlayContainer.removeView(signatureImageView);
    }

    /**
     * 打开骑缝章定位
     *
     * @param sealBitmap
     */
    public void openLocatePerforationSignature(Bitmap sealBitmap) {
        // Mode 2 sends confirmation to the seal popup; the frame starts at the bitmap's own size.
        showLocateSignatureWithBackground(sealBitmap, 2,  -1, false,calcLocateRect(0.0f,sealBitmap));
    }

    /**
     * 双侧对开骑缝章落地
     */
    public void doSavePerforationDivSeal(Bitmap sealBitmap,float y) {
        // Cuts the seal into left and right halves: the first page gets the left half at its right
        // edge, the last page the right half at its left edge, and every page between gets both.
        // Fewer than two pages only shows a toast.
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        }
        int pageCount = getPageCount();

        if (pageCount >= 2) {

            // 分割图片
            List<ImagePiece> mItemBitmaps = ImageSplitter.split(
                    sealBitmap, 2, 1,
                    signaturePath + userName + "_");

            Bitmap leftBitmap = mItemBitmaps.get(0).getBitmap();
            Bitmap rightBitmap = mItemBitmaps.get(1).getBitmap();

            String leftPagePath = mItemBitmaps.get(0).getFilePath();
            String rightPagePath = mItemBitmaps.get(1).getFilePath();

            // Inserts only when both half files exist on disk.
            boolean isSave = new File(leftPagePath).exists() && new File(rightPagePath).exists();
            if (isSave) {
                // 添加骑缝章
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String cuAuthorDate = CommonMethodAndStringUtil
                        .formatDateTimeToPDF(sdf.format(new Date()));
                // Page units per pixel are page width / view width / zoom, e.g. 612 / 1080 / 1 is
                // about 0.567, so a 200 px half is about 113 units.
                float step = ((GLView) view).getBase().getZoomModel().getZoom();

                for (int i = 0; i < pageCount; i ++){
                    // 获取到pdf坐标
                    RectF rectF = pdfEditManager.getPageBounds(i);
                    actWidth = rectF.width();
                    actHeight = rectF.height();
                    // 换算为pdf pt单位
                    float realWidth = actWidth / view.getWidth() / step;
                    float leftPage_bitmap_width = leftBitmap.getWidth() * realWidth;
                    float leftPage_bitmap_height = leftBitmap.getHeight() * realWidth;

                    float rightPage_bitmap_width = rightBitmap.getWidth() * realWidth;
                    float rightPage_bitmap_height = rightBitmap.getHeight() * realWidth;

                    // 左半部分贴在页面右边缘
                    float a = actWidth - leftPage_bitmap_width;

                    // x for the left half is page width minus its width, which keeps it flush with
                    // the right edge.
                    if (i == 0) {

                        pdfEditManager.insertImageByPosBat(
                                leftPagePath, i, a, y,
                                leftPage_bitmap_width, leftPage_bitmap_height,
                                userName, cuAuthorDate, null);

                    } else if (i == (pageCount - 1)) {

                        pdfEditManager.insertImageByPosBat(
                                rightPagePath, i, 0.0f, y,
                                rightPage_bitmap_width, rightPage_bitmap_height,
                                userName, cuAuthorDate, null);

                    } else {

                                    pdfEditManager.insertImageByPosBat(
                                            leftPagePath, i, a, y,
                                            leftPage_bitmap_width, leftPage_bitmap_height,
                                            userName, cuAuthorDate, null);
                                    pdfEditManager.insertImageByPosBat(
                                            rightPagePath, i, 0.0f, y,
                                            rightPage_bitmap_width, rightPage_bitmap_height,
                                            userName, cuAuthorDate, null);
                    }

                }

            } else {
                Log.e(LOG_TAG, "保存失败");
            }

            // Both halves are recycled after use, so the pieces cannot be drawn again.
            leftBitmap.recycle();
            rightBitmap.recycle();

            refreshDocument();
        } else {
            Toast.makeText(context, "页数不够，无法盖骑缝章，请在两页以上的文档重试", Toast.LENGTH_LONG).show();

        }

    }


    public interface OnInsertKGSignatureCompleteListener {
        /**
         * 签名录入完成
         *
         * @param result
         */
        void onResult(boolean result, int annotationhandle);
    }

    /**
     * Certificate signing flow: 40 inserts bdeSignImagePath into field with the received
     * certificate into a new file and redraws; 41 writes the returned signature into that file at
     * offset.
     */
    class ViewerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 40: {
                    // 拿到证书后插入签名
                    byte[] certdata = msg.getData().getByteArray("cert");
                    if (pdfEditManager == null) {
                        pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
                    }
                    // The file name is built from the current time in milliseconds, and message 41
                    // writes to this same path.
                    savePath = "mnt/sdcard/test" + System.currentTimeMillis() + ".pdf";
                    pdfEditManager.insertSignature(bdeSignImagePath, field, savePath, "CERT_PASSWORD", certdata, 2, keySN);
                    pdfEditManager.refreshDocument();
                    break;
                }
                case 41: {
                    // 写入签名结果
                    String signresult = msg.getData().getString("sign");
                    CommonMethodAndStringUtil.replace(savePath, signresult, offset);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Runs worker results on the UI thread through a weak reference. Codes: 43 reopen a file, 44
     * redraw, 45 finish, save and broadcast, 46 close the sign dialog, 47 read-only toast, 48 fill
     * the thumbnail strip, 2001 and 2004 erase results, 2101 handwriting saved, 2102 handwriting
     * failed.
     */
    static class ActivityHandler extends Handler {
        WeakReference<IAppPDFActivity> activityReference;

        ActivityHandler(IAppPDFActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IAppPDFActivity theActivity = activityReference.get();
            switch (msg.what) {
                case 43: {
                    String pdf_path = (String) msg.obj;
                    File file = new File(pdf_path);
                    Uri uri = Uri.fromFile(file);
                    // Also makes the reopened file the intent data, so later getIntent().getData()
                    // paths point to it.
                    theActivity.getController().afterCreate(theActivity, uri);
                    theActivity.getController().startDecoding("");
                    theActivity.setIntent(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                }
                case 44:
                    theActivity.refreshDocument();
                    break;
                case 45: {
                    theActivity.finishEditOperation();
                    theActivity.saveDocument();
                    theActivity.sendBroadcast(new Intent("com.almetix.iapppdf.broadcast.savesignfinish"));
                    break;
                }
                case 46:
                    theActivity.refreshViewerState();
                    break;
                case 47:
                    theActivity.showToastText(0, "当前版本为只读版本...");
                    break;
                case 48: {
                    int size = msg.arg1;
                    // Builds the adapter from the thumbnails loaded by the worker and hides the
                    // strip's loading view.
                    theActivity.scrollViewAdapter = new HorizontalScrollViewAdapter(theActivity.context, theActivity.thumnails);
                    theActivity.scrollViewAdapter.setTextSize(size);
                    theActivity.thumnailView.hideProgressView();
                    theActivity.thumnailView.initData(theActivity.scrollViewAdapter);
                    break;
                }
                case 2001: {
                    if (msg.obj != null) {
                        ((PDFHandWriteView) msg.obj).unLockView();
                    }
                    // Redraws the erased page with a fresh edit manager.
                    int pageNo = msg.getData().getInt("pageNo");
                    PDFEditManager pdfEditManager = new PDFEditManager(theActivity.getIntent(), theActivity,
                            theActivity.getController());
                    pdfEditManager.refreshPage(pageNo);
                    IAppPDFActivity.delVertorFlag = 0;
                    theActivity.finishEditOperation();
                    break;
                }
                // Hits existed but none belonged to the user, so the different-user listener or
                // toast follows.
                case 2004:
                    if (msg.obj != null) {
                        ((PDFHandWriteView) msg.obj).unLockView();
                    }
                    IAppPDFActivity.delVertorFlag = 0;
                    theActivity.finishEditOperation();
                    if (theActivity.delDifUserListener != null) {
                        theActivity.delDifUserListener.onDel();
                        break;
                    }
                    Toast.makeText(theActivity.context, "你无权编辑其他用户添加的批注信息！", Toast.LENGTH_SHORT).show();
                    break;
                // Unlocks and clears the pad and, outside overlay mode, the orientation.
                case 2101: {
                    PDFHandWriteView handWriteView = (PDFHandWriteView) msg.obj;
                    handWriteView.unLockView();
                    handWriteView.doClearHandwriteInfo();
                    theActivity.isLocked = false;
                    if (!theActivity.isSupportEbenT7Mode) {
                        theActivity.unLockScreen();
                    }
                    int pageNo = msg.getData().getInt("pageNo");
                    boolean isRefresh = msg.getData().getBoolean("isRefresh");
                    // In SINGLEH with a pending direction, the page jump replaces the refresh and
                    // the direction is reset.
                    boolean needJump = IAppPDFActivity.pageViewMode == PageViewMode.SINGLEH
                            && IAppPDFActivity.goToPageDirection != 0;
                    if (isRefresh && !needJump) {
                        if (theActivity.pdfEditManager == null) {
                            theActivity.pdfEditManager = new PDFEditManager(theActivity.getIntent(), theActivity,
                                    theActivity.getController());
                        }
                        theActivity.pdfEditManager.refreshPage(pageNo);
                    }
                    theActivity.finishEditOperation();
                    if (needJump) {
                        theActivity.getController().jumpToPage(
                                theActivity.getCurrentPageNo() + IAppPDFActivity.goToPageDirection, 0.0F, 0.0F, false);
                        IAppPDFActivity.goToPageDirection = 0;
                    }
                    break;
                }
                // Clears the insert flag set at the start of doSaveHandwriteInfo.
                case 2102:
                    theActivity.finishEditOperation();
                    IAppPDFActivity.insertVertorFlag = 0;
                    theActivity.showToastText(0, "插入手写批注失败！");
                    break;
                default:
                    break;
            }
        }
    }
}
