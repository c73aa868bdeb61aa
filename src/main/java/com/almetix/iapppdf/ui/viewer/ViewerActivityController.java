package com.almetix.iapppdf.ui.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.almetix.iapppdf.common.cache.CacheManager;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.iapppdf.core.AbstractViewController;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.core.models.ZoomModel;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.droids.mupdf.codec.PdfContext;
import com.almetix.iapppdf.droids.mupdf.codec.exceptions.MuPdfPasswordException;

import java.util.List;

/**
 * 阅读器控制器：打开文档（解码）、页面模型、缩放、跳页、查找文字。
 * 第一页解码完成后通知 LoadPageFinishedListener。
 */
public class ViewerActivityController implements IActivityController {

	/** 页面加载完成监听 */
	public interface LoadPageFinishedListener {
		void onLoadPageFinished();
	}

	private final IAppPDFActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ZoomModel zoomModel = new ZoomModel(this);
	private final AbstractViewController documentController = new AbstractViewController(this);
	private LoadPageFinishedListener loadPageFinishedListener;
	private Uri uri;
	private BookSettings bookSettings;
	private DecodeServiceBase decodeService;
	private DocumentModel documentModel;
	private int height;

	public ViewerActivityController(IAppPDFActivity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setLoadPageFinishedListener(LoadPageFinishedListener listener) {
		this.loadPageFinishedListener = listener;
	}

	@Override
	public void afterCreate(Activity a, Uri uri) {
		this.uri = uri;
		SettingsManager.init(a);
		bookSettings = SettingsManager.getBookSettings(uri.getPath());
		zoomModel.setZoom(bookSettings.zoom);
	}

	@Override
	public void startDecoding(String password) {
		IAppPDFActivity.progressBarStatus = 1;
		if (activity.msgLoadingStringId != 0) {
			Toast.makeText(activity, activity.msgLoadingStringId, Toast.LENGTH_SHORT).show();
		}
		try {
			decodeService = new DecodeServiceBase(new PdfContext());
			decodeService.open(uri.getPath(), password, IAppPDFActivity.fonts);
			documentModel = new DocumentModel(this, decodeService);
		} catch (RuntimeException e) {
			IAppPDFActivity.progressBarStatus = 0;
			if (activity.mupdfExceptionListener != null) {
				if (e instanceof MuPdfPasswordException) {
					activity.mupdfExceptionListener.onMuPdfPasswordException();
				} else if (e.getCause() instanceof java.io.IOException) {
					activity.mupdfExceptionListener.onMuPdfFileDamageException();
				} else {
					activity.mupdfExceptionListener.onMuPdfFileFormatException();
				}
			}
			return;
		}
		CacheManager.clear();
		handler.post(new Runnable() {
			@Override
			public void run() {
				int first = Math.min(bookSettings.currentPage.docIndex, documentModel.getPageCount() - 1);
				RectF b = documentModel.getPageObject(first).getBounds(zoomModel.getZoom());
				getPageBitmap(first, (int) b.width(), (int) b.height());
				IAppPDFActivity.progressBarStatus = 0;
				jumpToPage(first, bookSettings.offsetX, bookSettings.offsetY, false);
				if (loadPageFinishedListener != null) {
					loadPageFinishedListener.onLoadPageFinished();
				}
			}
		});
	}

	/** 页面位图（缓存，尺寸变了重新渲染） */
	public Bitmap getPageBitmap(int index, int width, int height) {
		Bitmap bitmap = CacheManager.get(index);
		float scale = Math.min(1.0f, 2048.0f / Math.max(width, height));
		int w = Math.max(1, (int) (width * scale));
		int h = Math.max(1, (int) (height * scale));
		if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
			MuPdfPage page = decodeService.document.getPage(index);
			bitmap = page.renderBitmap(null, w, h, new RectF(0, 0, 1, 1)).toBitmap().getBitmap();
			CacheManager.put(index, bitmap);
		}
		return bitmap;
	}

	public DecodeServiceBase getDecodeService() {
		return decodeService;
	}

	public DocumentModel getDocumentModel() {
		return documentModel;
	}

	public AbstractViewController getDocumentController() {
		return documentController;
	}

	public ZoomModel getZoomModel() {
		return zoomModel;
	}

	public BookSettings getBookSettings() {
		return bookSettings;
	}

	public IView getView() {
		return activity.view;
	}

	/** 缩放生效 */
	public void zoomCommitted(float zoom) {
		bookSettings.zoom = zoom;
		activity.zoomChanged(zoom);
		getView().redrawView();
	}

	/** 视图滚动后更新当前页 */
	public void onScrolled(int scrollY) {
		if (documentModel == null) {
			return;
		}
		int current = documentModel.getCurrentDocPageIndex();
		for (int i = 0; i < documentModel.getPageCount(); i++) {
			RectF b = documentModel.getPageObject(i).getBounds(zoomModel.getZoom());
			if (b.bottom > scrollY) {
				current = i;
				break;
			}
		}
		bookSettings.offsetY = scrollY - documentModel.getPageObject(current).getBounds(zoomModel.getZoom()).top;
		if (current != documentModel.getCurrentDocPageIndex()) {
			setCurrentPage(current);
		}
	}

	private void setCurrentPage(int index) {
		documentModel.setCurrentPageIndex(index);
		bookSettings.currentPage = new BookSettings.PageIndex(documentModel.getCurrentDocPageIndex());
		activity.currentPageChanged((index + 1) + "/" + documentModel.getPageCount(), uri.getLastPathSegment());
	}

	public void jumpToPage(int pageIndex, float offsetX, float offsetY, boolean addToHistory) {
		if (documentModel == null || pageIndex < 0 || pageIndex >= documentModel.getPageCount()) {
			return;
		}
		RectF b = documentModel.getPageObject(pageIndex).getBounds(zoomModel.getZoom());
		getView().scrollTo((int) offsetX, (int) (b.top + offsetY));
		setCurrentPage(pageIndex);
		getView().redrawView();
	}

	/** 查找结果在页面中的高度偏移 */
	public void setHeight(int height) {
		this.height = height;
	}

	/** 从当前页起查找文字，跳到第一处所在页；insertPos 为 "true" 时停在结果处 */
	public void searchText(String text, String insertPos) {
		for (int k = 0; k < documentModel.getPageCount(); k++) {
			int i = (documentModel.getCurrentDocPageIndex() + k) % documentModel.getPageCount();
			MuPdfPage page = decodeService.document.getPage(i);
			List<RectF> found = page.searchText1(text);
			if (!found.isEmpty()) {
				float y = 0;
				if ("true".equals(insertPos)) {
					RectF b = documentModel.getPageObject(i).getBounds(zoomModel.getZoom());
					y = found.get(0).top * b.height() / page.getHeight() - height;
				}
				jumpToPage(i, 0, Math.max(0, y), false);
				return;
			}
		}
		Toast.makeText(activity, "没有找到：" + text, Toast.LENGTH_SHORT).show();
	}

	public void closeSearch() {
		DecodeServiceBase.isNeedHighlight = false;
		getView().redrawView();
	}

	public OutlineLink getCurrentOutline() {
		OutlineLink current = null;
		for (OutlineLink link : decodeService.getOutline()) {
			if (link.targetPage >= 0 && link.targetPage <= documentModel.getCurrentDocPageIndex()) {
				current = link;
			}
		}
		return current;
	}

	public void gotoOutlineItem(OutlineLink link) {
		jumpToPage(link.targetPage, 0, 0, true);
	}
}
