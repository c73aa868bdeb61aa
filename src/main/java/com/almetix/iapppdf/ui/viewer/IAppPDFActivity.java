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

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {
	public static Map<Long, HashMap<Integer, Integer>> docRatotes;
	public static Map<Long, HashMap<Integer,RectF>> docBounds;
	public static HashMap<Integer, Integer> pageRatotes;
	public static HashMap<Integer,RectF> pageBounds;
	public static Map<Long, HashMap<Integer, Long>> docHandles;
	public static float actHeight;
	public static float actWidth;
	public static int rotate;
	public static  float imagezoom;
	public static BookRotationType rotation;
	/**
	 * 版面偏移量
	 */
	public static int offset;
	public static int progressBarStatus;
	public String savePath;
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
	public static int goToPageDirection = 0;
	public static int imageQuality = 100;
	public static int delVertorFlag = 0;
	public static int insertVertorFlag = 0;

	/**
	 * PDF编辑器相关信息
	 */
	public String copyRight = "";

	public String signatureField1 = "Signature1";
	public String signatureField2 = "Signature2";
	public String photo = "photo";
	public boolean isLocked = false;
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
	public int insertPageNo;
	public long currAnnotation;
	public boolean isShowAnnotInfo;
	public int soundAnnotStyle = 0;
	public int insertPos = -100;
	public boolean zoomEnable = true;

	/**
	 * 批注功能的基类
	 */
	public PDFEditManager pdfEditManager;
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

	public static final DisplayMetrics DM = new DisplayMetrics();
	public static PageViewMode pageViewMode = PageViewMode.VSCROLL;
	public static String anyoffice_username;
	public static String userName="admin";
	public static String companyName = "";
	public static String licType = "";
	public static String licTime = "";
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

	protected String keySN;
	ActivityHandler messageHandler = new ActivityHandler(this);

    private static final String LOG_TAG = "IAppPDFActivity";
    public static boolean loadPDFReaderCache = true;

    private boolean isDrawing = false;
	private LayoutInflater inflater;
    private RelativeLayout containerLayout;
    private Button deleteButton;
    private Context context;
    private boolean readOnly = false;

	private OnPageChangeListener pageChangeListener = null;
	private boolean isSignatureDeleteMode;
	/** 未去到签章对应的 handle 值, 主要相应删除按钮的单击事件 */
	private long pendingSignatureHandle;
	public OnTouchKGSignatureListener touchKGSignatureListener;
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

	public IView view;

	public IAppPDFActivity() {
		super(false, 4, 64, 256, 1024, 4096);
	}

	@Override
    protected ViewerActivityController createController() {
        return new  ViewerActivityController(this);
    }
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
		sealInfos.add(info);
	}
	public ArrayList<KGSealInfo> getSealInfos () {
		return sealInfos;
	}

	private ArrayList<KGSealInfo> sealInfos = new ArrayList<KGSealInfo>();
    public String jsondata;//手写返回数据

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
    @SuppressLint("UseSparseArrays")
	@Override
    protected void onCreateImpl(Bundle savedInstanceState) {
		pageRatotes = new HashMap<Integer, Integer>();
		docRatotes = new HashMap<Long, HashMap<Integer, Integer>>();
		pageBounds = new HashMap<Integer,RectF>();
		docBounds = new HashMap<Long,HashMap<Integer,RectF>>();
		docHandles = new HashMap<Long,HashMap<Integer,Long>>();
    	progressBarStatus=0;
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		screenHeight = DM.heightPixels;
		screenWidth = DM.widthPixels;
		densityCoefficient = DM.density;
    	Log.v("tbz","screen denisity is "+DM.density +"screen width = " + (screenWidth) +", height = "+(screenHeight));
        context = this;
        resources = getResources();
        packageName = getPackageName();


        clearDirectory(getFilesDir()+"/iAppPDF");
        
        createTempDirectories();

        boolean needCrash = false;
        if(this.getIntent().hasExtra("NEEDCRASH")){
        	needCrash = this.getIntent().getBooleanExtra("NEEDCRASH", false);
        }
        if (!needCrash) {
            crashHandler = CrashHandler.getInstance();
            crashHandler.init(context, FILEDIR_PATH+"/log/","");
		}

        handler = new ViewerHandler();

		initDeleteLayout();


        view = ViewStub.STUB;
		if(this.getIntent().hasExtra("ONLYREAD"))
		{
			readOnly = this.getIntent().getBooleanExtra("ONLYREAD", false);
		}
    }
	public void initPDFView(ViewGroup containerView){
		//add pdf
		try {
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
		if (!readOnly) { // register
			checkRegistration();
		}
		initHandWriteView();
	}
	private void checkRegistration() {
		String extsInfo = "用户名:" + userName;
		final AppRegister appRegister = new AppRegister(context, copyRight, "1", "", extsInfo, "http://" + offLineAuthUrl + "/WebAppServer/server.do") {
			@Override
			protected void onPostExecute(SparseArray<String> result) {
				super.onPostExecute(result);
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
	private int firstThumnailIndex;
	private  int currentPageNo;
	public int perforation_max_size = 5;
	private SelectRectView selectRectView;
	public MyRectView rectView;
	private RelativeLayout toolbarLayout;
	private ViewGroup overlayContainer;
	private String lastFieldName;
	private String currentText = "";
	public String offLineAuthUrl = "";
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
	private LongTouchAnnotState longTouchAnnotMode = LongTouchAnnotState.DELETE;

	/**
	 * 长点击的监听
	 */
	public interface LongTouchAnnotListener {
		void onTouchBack(float x,float y); //x,y为长点击时x,y坐标
	}
	public LongTouchAnnotListener onLongTouchAnnotListener;
	
	public boolean isLongTouchSelectState = false;
	/**
	 * 选中状态回调
	 */
	public interface SelectStateListener{
		void onSelectState(boolean isSelected);
	}
	public SelectStateListener onSelectStateListener;

	MyRectView firstRectView = null;
	MyRectView dragRect = null;
	
	/**
	 * 初始化删除布局
	 */
	private void initDeleteLayout(){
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

	public void jumpToPage(int pageIndex){
		getController().jumpToPage(pageIndex,0,0,false);
	}

	public void jumpToPage(int pageIndex,float offsetX,float offsetY){
		getController().jumpToPage(pageIndex,offsetX,offsetY,false);
	}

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
			int QName = pdfEditManager.saveAsDocument(desPath);
			if (QName==-1){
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
		view.onDestroy();
	}
	@Override
	protected void onPostCreateImpl(Bundle savedInstanceState) {
		super.onPostCreateImpl(savedInstanceState);
	}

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
	public void setPageZoom(float zoom){
		getController().getZoomModel().setZoom(zoom);
		getController().getZoomModel().commit(); 
	}
}
