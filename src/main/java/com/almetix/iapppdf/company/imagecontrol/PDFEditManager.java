/*
 * Wraps a natively backed PDF document for the viewer. It inserts, finds, updates and deletes
 * annotations, including images, vector ink, text notes, sounds, lines, rectangles, highlights,
 * signatures and seals; it also edits form fields and saves the document. Page operations first
 * turn a 0-based page index into a native page handle through getPageHandle, which checks the
 * IAppPDFActivity caches keyed by the static documentHandle and the 1-based page number. They then
 * call a static MuPdfDocument method, and many replay the change to the activity's synchronization
 * listener and re-render the page through an EventPool reset. Seal insertions add KGSealInfo
 * records to the activity, which getSealInfo later serializes, encrypts and clears. getHash
 * digests the content, annotations and resources of every page, and verifyKGSignature compares
 * that digest with the text stored in a seal.
 */
package com.almetix.iapppdf.company.imagecontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.EventPool;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfArray;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfBoolean;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfDictionary;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfIndirectReference;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfName;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfNumber;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfObject;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfStream;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfString;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iapppdf.ui.viewer.ViewerActivityController;
import com.almetix.pdfservice.Attachment;
import com.almetix.pdfservice.SignaturePosition;
import com.almetix.signature.commen.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * PDF图片插入、手写批注管理器
 */
public class PDFEditManager implements AlmetixConstant
{
	/**
	 * Static, so every instance shares the handle set by the most recent constructor. It keys the
	 * page caches in IAppPDFActivity and is passed to the native document calls below.
	 */
	public static long documentHandle = 0;
	private IAppPDFActivity viewerActivity;
	final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private ViewerActivityController viewerController;
	/**
	 * Top and bottom of the current page at the current zoom. Only setActWAndH sets them, and
	 * getTop and getBottom return them.
	 */
	private float pageTop, pageBottom;
	/**
	 * Replaced by updateState when the document model swaps its decode service.
	 */
	private DecodeServiceBase decodeService;
	/**
	 * Cast from the decode service's document, so the document model must hold a MuPdfDocument or
	 * the constructor and updateState throw ClassCastException.
	 */
	private MuPdfDocument muPdfDocument;
	public PDFEditManager(Intent intent, IAppPDFActivity viewerActivity, ViewerActivityController viewerActivityController)
	{
			this.viewerActivity = viewerActivity;
			this.viewerController = viewerActivityController;
			this.decodeService = viewerActivityController.getDocumentModel().decodeService;
			this.muPdfDocument = (MuPdfDocument) decodeService.document;
			// Writing the static here means a second manager built for another document redirects
			// every existing instance to that document's handle.
			this.documentHandle = muPdfDocument.getDocumentHandle();
	}

	public void updateState()
	{
		// Only the service and document are refreshed; documentHandle keeps the value captured at
		// construction, so native calls still target that handle.
		this.decodeService = viewerController.getDocumentModel().decodeService;
		this.muPdfDocument = (MuPdfDocument) decodeService.document;
	}
	public void setActWAndH()
	{
		Page page = this.viewerController.getDocumentModel().getCurrentPageObject();
		int curPageNum = this.viewerController.getDocumentModel().getCurrentDocPageIndex();
		float zoom = viewerController.getZoomModel().getZoom();
		// The activity's static page size is filled from the current page's unzoomed bounds only
		// while either dimension is still 0, so later calls keep the first size.
		if (com.almetix.iapppdf.ui.viewer.IAppPDFActivity.actWidth == 0 || IAppPDFActivity.actHeight == 0)
		{
			RectF curPageBounds = getPageBounds(curPageNum);
			com.almetix.iapppdf.ui.viewer.IAppPDFActivity.actWidth = curPageBounds.width();
			com.almetix.iapppdf.ui.viewer.IAppPDFActivity.actHeight = curPageBounds.height();
		}

		// pageTop and pageBottom are refreshed on every call that has a current page, using bounds
		// scaled by the current zoom.
		if (page != null)
		{
			RectF pageBounds = page.getBounds(zoom);
			pageTop = pageBounds.top;
			pageBottom = pageBounds.bottom;
		}
	}

	public void refreshPage(int pageNo)
	{
		// Posts a reset event for this page alone and processes it, which re-renders the page; the
		// insert methods below use the same chain after they change page content.
		EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
	}

	public long getPageHandle(int index)
	{
		// Returns 0 when neither the cache nor the page yields a handle; the insert methods test
		// for 0 before calling native code.
		long pageHandle_return = 0;
		android.util.Log.d("", "getPageHandle documentHandle: " + documentHandle);
		// The cache is keyed by 1-based page numbers while callers pass 0-based indexes, hence
		// index + 1: index 0 looks up entry 1.
		if (IAppPDFActivity.docHandles.containsKey(documentHandle) && IAppPDFActivity.docHandles.get(documentHandle).containsKey(index + 1))
		{
			android.util.Log.d("", "getPageHandle pageHandle exists");
			pageHandle_return = IAppPDFActivity.docHandles.get(documentHandle).get(index + 1);
			android.util.Log.d("", "getPageHandle pageHandle already exists handle = " + pageHandle_return);
		}
		else
		{
			// On a cache miss the handle comes from the page object and is not written back into
			// the cache here.
			if (muPdfDocument != null)
			{
				MuPdfPage page = muPdfDocument.getPage(index);
				// Locks the page object so the handle read does not interleave with other code
				// that locks the same page.
				synchronized (page)
				{
					if (page != null)
					{
						pageHandle_return = page.getPageHandle();
					}
				}
				android.util.Log.d("", "getPageHandle pageHandle new create handle = " + pageHandle_return);
			}
		}
		return pageHandle_return;
	}

	public int getPageRotate(int index)
	{
		// -1 marks an unknown rotation; it matches none of the 0, 90, 180 and 270 branches in the
		// insert methods, so their listener callbacks are skipped.
		int pageRotate_return = -1;
		// Same cache-then-page lookup as getPageHandle, against the rotation cache keyed by index
		// + 1.
		if (IAppPDFActivity.docRatotes.containsKey(documentHandle) && IAppPDFActivity.docRatotes.get(documentHandle).containsKey(index + 1))
		{
			android.util.Log.d("Dana", "getPageRotate pageRatote exists");
			pageRotate_return = IAppPDFActivity.docRatotes.get(documentHandle).get(index + 1);
		}
		else
		{
			if (muPdfDocument != null)
			{
				MuPdfPage page = muPdfDocument.getPage(index);
				synchronized (page)
				{
					if (page != null)
					{
						pageRotate_return = page.getRatote();
					}
				}
			}
		}
		return pageRotate_return;
	}

	public RectF getPageBounds(int index)
	{
		// Null when neither the cache nor the page yields bounds; callers take width and height
		// from it to convert coordinates between origins.
		RectF pageBouns_return = null;
		// Looks up the bounds cache with index + 1, matching the 1-based keys used by the other
		// caches.
		if (IAppPDFActivity.docBounds.containsKey(documentHandle) && IAppPDFActivity.docBounds.get(documentHandle).containsKey(index + 1))
		{
			android.util.Log.d("Dana", "getPageBounds pageBounds exists");
			pageBouns_return = IAppPDFActivity.docBounds.get(documentHandle).get(index + 1);
		}
		else
		{
			if (muPdfDocument != null)
			{
				MuPdfPage page = muPdfDocument.getPage(index);
				synchronized (page)
				{
					if (page != null)
					{
						pageBouns_return = page.getBounds();
					}
				}
			}
		}
		return pageBouns_return;
	}

	public void updatePage(int pageNo)
	{
		// Forwards to the native page update for this document handle; no re-render is requested
		// here, unlike refreshPage.
		MuPdfDocument.updatePage(this.documentHandle, pageNo);
	}

	public float getTop()
	{
		return this.pageTop;
	}

	public float getBottom()
	{
		return this.pageBottom;
	}

	/**
	 * The native modified flag is returned as an int; synchronized on this manager like the other
	 * native queries.
	 */
	public synchronized int isDocumentModified()
	{
		return MuPdfDocument.isDocumentModified(this.documentHandle);
	}

	

	/**
	 * 插入矢量图片
	 * 
	 * @param line
	 *        顶点信息
	 * @param pageNo
	 *        页码
	 * @param x
	 *        图片插入位置的x坐标
	 * @param y
	 *        图片插入位置的y坐标
	 * @param w
	 *        图片宽度
	 * @param h
	 *        图片高度
	 * @param author
	 *        批注作者
	 * @param key_vertor
	 * @return 插入成功返回0 ，失败返回小于0的值
	 */
	public int insertVectorByPosForNew(String line, int pageNo, float x, float y, float w, float h, String author, String key_vertor, String modifyTime, int type, String id)
	{
		// Result defaults to -1 and is set explicitly on each path below.
		int result = -1;
		String anoType = "";
		// Type 1 becomes Stamp and 3 becomes Sign in the JSON metadata; any other value leaves the
		// type empty.
		switch (type)
		{
			case 1:
				anoType = "Stamp";
				break;
			case 3:
				anoType = "Sign";
				break;
			default:
				break;
		}
		// The JSON carries only type and author here, with an empty file name and no key serial.
		String addJsonOfstamp = annotInfo2Json(anoType, author, "", null);
		try
		{
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					// Unlike insertVectorByPos, this does not wait on the progress bar, notify the
					// listener or refresh the page; re-rendering is left to the caller.
					MuPdfDocument.insertVectorByPosForNew(this.documentHandle, pageNo, pageHandle, x, y, w, h, author, line, key_vertor, addJsonOfstamp, modifyTime, IAppPDFActivity.isSaveVector, id);
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				// With no document loaded the method still reports 0.
				result = 0;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public int insertVectorByPos(String line, int pageNo, float x, float y, float w, float h, String author, String stamp)
	{
		int result = -1;
		// The JSON type is always Stamp here, whatever the vector represents.
		String addJsonOfstamp = annotInfo2Json("Stamp", author, "", null);
		try
		{
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{

					android.util.Log.d("Dana", "documentHandle : " + this.documentHandle + " , " + pageNo);
					// Spins on the calling thread until the activity reports progressBarStatus 0,
					// so the native insert only starts once that status is 0; the call does not
					// return while the status stays non-zero.
					while (true)
					{
						if (IAppPDFActivity.progressBarStatus == 0)
						{
							break;
						}
						else
						{

						}
					}
					android.util.Log.d("Dana", "IAppPDFActivity.progressBarStatus : "+IAppPDFActivity.progressBarStatus);
					// The native insert returns the new annotation's handle as a string, which is
					// forwarded to the listener.
					String annotHandle = MuPdfDocument.insertVectorByPos(this.documentHandle, pageNo, pageHandle, x, y, w, h, author, line, stamp, addJsonOfstamp, null, IAppPDFActivity.isSaveVector, null);
					// The rotation-adjusted copy of the insert is only computed when a
					// synchronization listener is registered.
					if(this.viewerActivity.synchronizationOptionListener != null)
					{
						RectF pageBounds = getPageBounds(pageNo);
						// Missing bounds skip the callback but still count as success.
						if ( pageBounds != null )
						{
							int width = (int) pageBounds.width();
							int height = (int) pageBounds.height();
							int rotate = getPageRotate(pageNo);
							// Converts the rectangle per page rotation before passing it to the
							// listener. For rotation 0 on an 842-high page, y = 100 with h = 50
							// becomes 842 - 50 - 100 = 692. 90 swaps x with y and w with h, 180
							// mirrors x against the page width, and 270 swaps and mirrors both;
							// any other value, including the -1 fallback, skips the callback.
							switch ( rotate )
							{
							case 0:
								this.viewerActivity.synchronizationOptionListener.onInsertVectorAnnot(pageNo, annotHandle, x, height - h - y, w, h, author, line, addJsonOfstamp, IAppPDFActivity.isSaveVector);
								break;
							case 90:
								this.viewerActivity.synchronizationOptionListener.onInsertVectorAnnot(pageNo, annotHandle, y, x, h, w, author, line, addJsonOfstamp, IAppPDFActivity.isSaveVector);
								break;
							case 180:
								this.viewerActivity.synchronizationOptionListener.onInsertVectorAnnot(pageNo, annotHandle, width - x - w, y, w, h, author, line, addJsonOfstamp, IAppPDFActivity.isSaveVector);
								break;
							case 270:
								this.viewerActivity.synchronizationOptionListener.onInsertVectorAnnot(pageNo, annotHandle, width - y - h, height - x - w, h, w, author, line, addJsonOfstamp, IAppPDFActivity.isSaveVector);
								break;
							default:
								break;
							}
						}
					}
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	// 拿到插入的 图片， 插入到指定的位置
	public int insertVectorByPosBat(String line, int pageNo, float x, float y, float w, float h, String author, String key_vertor, String modifyTime, int type, String id)
	{
		// Batch variant: same type mapping and JSON as insertVectorByPosForNew, but it goes
		// through the native insertVectorByPos with the caller's modify time and id, and there is
		// no wait, listener call or refresh.
		int result = -1;
		String anoType = "";
		switch (type)
		{
			case 1:
				anoType = "Stamp";
				break;
			case 3:
				anoType = "Sign";
				break;
			default:
				break;
		}
		String addJsonOfstamp = annotInfo2Json(anoType, author, "", null);
		try
		{
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					// The caller-supplied modify time and id are passed so a batch can carry its
					// own timestamps and identifiers.
					MuPdfDocument.insertVectorByPos(this.documentHandle, pageNo, pageHandle, x, y, w, h, author, line, key_vertor, addJsonOfstamp, modifyTime, IAppPDFActivity.isSaveVector, id);
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				// As in insertVectorByPosForNew, no loaded document still reports 0.
				result = 0;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public void insertImageBySocket(Context context, String filePath, int pageNo, float x, float y, float w, float h, String author)
	{
		// Only the file's last path segment goes into the JSON and the native name argument; the
		// full path is passed separately.
		File imageFile = new File(filePath);
		String addJsonOfstamp = annotInfo2Json("Stamp", author, imageFile.getName(), null);
		if (muPdfDocument != null)
		{
			long pageHandle = getPageHandle(pageNo);
			if (pageHandle != 0)
			{
				// Returns nothing; a missing page handle silently skips the insert, and the page
				// is re-rendered either way.
				MuPdfDocument.insertImageByPos(this.documentHandle, pageNo, pageHandle, x, y, w, h, filePath, imageFile.getName(), author, addJsonOfstamp, null, null);
			}
			EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
		}
	}

	/**
	 * 插入图片(带有透明度)
	 * 
	 * @param filePath
	 *        图片路径
	 * @param pageNo
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param author
	 * @return 如果操作成功则返回0
	 */
	public int insertImageByPosWithPNG(String filePath, int pageNo, float x, float y, float w, float h, int imgwidth, int imgheight, String author, byte[] image2bytearray, int type)
	{
		// The caller's image bytes, pixel size and type go to the native PNG insert together with
		// the path; no listener call or refresh follows.
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			// File name only in the JSON metadata; the typed Stamp label is fixed regardless of
			// type.
			String addJsonOfstamp = annotInfo2Json("Stamp", author, imageFile.getName(), null);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					MuPdfDocument.insertImageByPosWithPNG(this.documentHandle, pageNo, pageHandle, x, y, w, h, imgwidth, imgheight, filePath, imageFile.getName(), author, addJsonOfstamp,
							image2bytearray, type, null);
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 插入图片
	 * 
	 * @param filePath
	 *        图片路径
	 * @param pageNo
	 *        页码
	 * @param x
	 *        图片插入位置的x坐标
	 * @param y
	 *        图片插入位置的y坐标
	 * @param w
	 *        图片宽度
	 * @param h
	 *        图片高度
	 * @param author
	 *        批注作者
	 * @return 插入成功返回0 ，失败返回小于0的值
	 */
	public int insertImageByPos(String filePath, int pageNo, float x, float y, float w, float h, String author)
	{
		// Inserts a Stamp image, notifies the listener with a rotation-adjusted rectangle, then
		// re-renders the page.
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			String addJsonOfstamp = annotInfo2Json("Stamp", author, imageFile.getName(), null);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				android.util.Log.d("", "insertImageByPos pageHandle = " + pageHandle);
				if (pageHandle != 0)
				{
					// The returned string handle identifies the new annotation to the listener.
					String annotHandle = MuPdfDocument.insertImageByPos(this.documentHandle, pageNo, pageHandle, x, y, w, h, filePath, imageFile.getName(), author, addJsonOfstamp, null, null);
					if(this.viewerActivity.synchronizationOptionListener != null)
					{
						RectF pageBounds = getPageBounds(pageNo);
						int width = (int) pageBounds.width();
						int height = (int) pageBounds.height();
						int rotate = getPageRotate(pageNo);
						// Same rotation mapping as insertVectorByPos: for rotation 180 on a
						// 595-wide page, x = 100 with w = 80 is reported as 595 - 100 - 80 = 415
						// with y unchanged.
						switch ( rotate )
						{
						case 0:
							this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNo, annotHandle, x, height - h - y, w, h, filePath, imageFile.getName(), author, addJsonOfstamp);
							break;
						case 90:
							this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNo, annotHandle, y, x, h, w, filePath, imageFile.getName(), author, addJsonOfstamp);
							break;
						case 180:
							this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNo, annotHandle, width - x - w, y, w, h, filePath, imageFile.getName(), author, addJsonOfstamp);
							break;
						case 270:
							this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNo, annotHandle, width - y - h, height - x - w, h, w, filePath, imageFile.getName(), author, addJsonOfstamp);
							break;
						default:
							break;
						}
					}
					// Re-renders only the touched page so the new stamp shows.
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 插入图片
	 * 
	 * @param filePath
	 *        图片路径
	 * @param pageNo
	 *        页码
	 * @param x
	 *        图片插入位置的x坐标
	 * @param y
	 *        图片插入位置的y坐标
	 * @param w
	 *        图片宽度
	 * @param h
	 *        图片高度
	 * @param author
	 *        批注作者
	 * @return 插入成功返回0 ，失败返回小于0的值
	 */
	public int insertPNGImageByPos(String filePath, int pageNo, float x, float y, float w, float h, String author)
	{
		// Same flow as insertImageByPos, going through the native PNG insert instead; the listener
		// gets the same rotation-adjusted rectangle.
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			String addJsonOfstamp = annotInfo2Json("Stamp", author, imageFile.getName(), null);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					String annotHandle = MuPdfDocument.insertPNGImageByPos(this.documentHandle, pageNo, pageHandle, x, y, w, h, filePath, imageFile.getName(), author, addJsonOfstamp, null, null);
					if(this.viewerActivity.synchronizationOptionListener != null)
					{
						RectF pageBounds = getPageBounds(pageNo);
						int width = (int) pageBounds.width();
						int height = (int) pageBounds.height();
						int rotate = getPageRotate(pageNo);
						// For rotation 90 the listener receives (y, x, h, w), so a 100 by 50 image
						// at (20, 30) is reported at (30, 20) as 50 by 100.
						switch ( rotate )
						{
						case 0:
							this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNo, annotHandle, x, height - h - y, w, h, filePath, imageFile.getName(), author, addJsonOfstamp);
							break;
						case 90:
							this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNo, annotHandle, y, x, h, w, filePath, imageFile.getName(), author, addJsonOfstamp);
							break;
						case 180:
							this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNo, annotHandle, width - x - w, y, w, h, filePath, imageFile.getName(), author, addJsonOfstamp);
							break;
						case 270:
							this.viewerActivity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNo, annotHandle, width - y - h, height - x - w, h, w, filePath, imageFile.getName(), author, addJsonOfstamp);
							break;
						default:
							break;
						}
					}
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 电子签章转签批图片
	 * 
	 * @param filePath
	 *        图片路径
	 * @param pageNo
	 *        页码
	 * @param x
	 *        图片插入位置的x坐标
	 * @param y
	 *        图片插入位置的y坐标
	 * @param w
	 *        图片宽度
	 * @param h
	 *        图片高度
	 * @param author
	 *        批注作者
	 * @return 插入成功返回0 ，失败返回小于0的值
	 */
	public int insertImageToSignature(String filePath, int pageNo, float x, float y, float w, float h, String author)
	{
		// Tags the annotation Convert2Signature both in the JSON and as the native subtype
		// argument, and re-renders the page; no listener callback is made.
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			String addJsonOfstamp = annotInfo2Json("Convert2Signature", author, imageFile.getName(), null);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					MuPdfDocument.insertImageToSignature(this.documentHandle, pageNo, pageHandle, x, y, w, h, filePath, "Convert2Signature", imageFile.getName(), author, addJsonOfstamp);
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	// 拿到插入的 图片， 插入到指定的位置
	public int insertImageByPosBatWithPNG(String filePath, int pageNo, float x, float y, float w, float h, int imgwidth, int imgheight, String author, String modifyTime, byte[] buff2, int type)
	{
		int result = -1;
		try
		{
			// An index past the last page leaves result at -1 without touching the document:
			// pageNo 5 in a 5-page document fails because the last index is 4.
			if (pageNo <= (muPdfDocument.getPageCount() - 1))
			{
				File imageFile = new File(filePath);
				String addJsonOfstamp = annotInfo2Json("Stamp", author, imageFile.getName(), null);
				if (muPdfDocument != null)
				{
					long pageHandle = getPageHandle(pageNo);
					if (pageHandle != 0)
					{
						// Passes the caller's modify time as the final argument, where the
						// non-batch PNG insert passes null.
						MuPdfDocument.insertImageByPosWithPNG(this.documentHandle, pageNo, pageHandle, x, y, w, h, imgwidth, imgheight, filePath, imageFile.getName(), author, addJsonOfstamp, buff2, type,
								modifyTime);
						result = 0;
					}
					else
					{
						result = -1;
					}
				}
				else
				{
					result = -1;
				}
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	// 拿到插入的 图片， 插入到指定的位置
	public int insertImageByPosBat(String filePath, int pageNo, float x, float y, float w, float h, String author, String modifyTime, String id)
	{
		int result = -1;
		try
		{
			// Same last-page bound as the PNG batch insert; the image is always typed Stamp and
			// nothing is refreshed.
			if (pageNo <= (muPdfDocument.getPageCount() - 1))
			{
				File imageFile = new File(filePath);
				String addJsonOfstamp = annotInfo2Json("Stamp", author, imageFile.getName(), null);
				if (muPdfDocument != null)
				{
					long pageHandle = getPageHandle(pageNo);
					if (pageHandle != 0)
					{
						// The caller's modify time and id are stored with the annotation.
						MuPdfDocument.insertImageByPos(this.documentHandle, pageNo, pageHandle, x, y, w, h, filePath, imageFile.getName(), author, addJsonOfstamp, modifyTime, id);
						result = 0;
					}
					else
					{
						result = -1;
					}
				}
				else
				{
					result = -1;
				}
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	// 拿到插入的 图片， 插入到指定的位置
	public int insertImageByPosBat(String filePath, int pageNo, float x, float y, float w, float h, String author, String modifyTime, int type, String id)
	{
		int result = -1;
		String anoType = "";
		// Same type mapping as the vector inserts: 1 gives Stamp, 3 gives Sign, other values an
		// empty type.
		switch (type)
		{
			case 1:
				anoType = "Stamp";
				break;
			case 3:
				anoType = "Sign";
				break;
			default:
				break;
		}
		try
		{
			// Out-of-range pages leave -1; the typed label only affects the JSON, not the native
			// subtype argument.
			if (pageNo <= (muPdfDocument.getPageCount() - 1))
			{
				File imageFile = new File(filePath);
				String addJsonOfstamp = annotInfo2Json(anoType, author, imageFile.getName(), null);
				if (muPdfDocument != null)
				{
					long pageHandle = getPageHandle(pageNo);
					if (pageHandle != 0)
					{
						MuPdfDocument.insertImageByPos(this.documentHandle, pageNo, pageHandle, x, y, w, h, filePath, imageFile.getName(), author, addJsonOfstamp, modifyTime, id);
						result = 0;
					}
					else
					{
						result = -1;
					}
				}
				else
				{
					result = -1;
				}
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 批量插入具有时间戳的语音批注。
	 * 
	 * @param fileName 语音批注文件名。
	 * @param pageNo 语音批注插入的页码。
	 * @param x 语音批注的x坐标。
	 * @param y 语音批注的y坐标。
	 * @param author 作者。
	 * @param data 语音批注数据。
	 * @param rate 采样率。
	 * @param channels 单双声道。
	 * @param bitspersample 采样精度。
	 * @param modifyTime 修改时间。
	 * @return 如果插入批注成功则返回0，失败则返回-1。
	 */
	public int insertSoundByPosNewBat(String fileName, int pageNo, float x, float y, String author, byte[] data, int rate, int channels, int bitspersample, String modifyTime)
	{
		// fileName is used as given for both the JSON and the native name, whereas
		// insertSoundByPosNew cuts it down to its last path segment.
		int result = -1;
		try
		{
			String addJsonOfstamp = annotInfo2Json("Sound", author, fileName, null);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					// Raw audio with its sample rate, channel count and bits per sample goes to
					// the native insert with the caller's modify time, then the page is
					// re-rendered.
					MuPdfDocument.insertSoundByPosNew(this.documentHandle, pageNo, pageHandle, x, y, fileName, author, data, rate, channels, bitspersample, addJsonOfstamp, modifyTime);
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 插入语音批注注
	 * 
	 * @param fileName 语音批注文件路径。
	 * @param pageNo 语音批注插入的页码。
	 * @param x 语音批注的x坐标。
	 * @param y 语音批注的y坐标。
	 * @param author 作者。
	 * @param data 语音批注数据。
	 * @param rate 采样率。
	 * @param channels 单双声道。
	 * @param bitspersample 采样精度。
	 * @return 如果插入批注成功则返回0，失败则返回-1。
	 */
	public int insertSoundByPosNew(String fileName, int pageNo, float x, float y, String author, byte[] data, int rate, int channels, int bitspersample)
	{
		int result = -1;
		try
		{
			// Only the file's name is stored, so the path itself never reaches the annotation.
			File soundFile = new File(fileName);
			String addJsonOfstamp = annotInfo2Json("Sound", author, soundFile.getName(), null);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					// Passes null as modify time, leaving the timestamp to the native side.
					MuPdfDocument.insertSoundByPosNew(this.documentHandle, pageNo, pageHandle, x, y, soundFile.getName(), author, data, rate, channels, bitspersample, addJsonOfstamp, null);
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 插入批注
	 * 
	 * @param author
	 *        批注作者
	 * @param content
	 *        批注内容
	 * @param pageNo
	 *        插入批注的页码
	 * @param x
	 *        批注位置
	 * @param y
	 * @return 插入成功返回0 ，失败返回小于0的值
	 */
	public int insertAnnotByPos(String author, String content, int pageNo, float x, float y, String postilID)
	{
		int result = -1;
		// The note is typed Text in the JSON, with no file name.
		String addJsonOfPostil = annotInfo2Json("Text", author, "", null);
		try
		{
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					android.util.Log.d("iAppPDF.so", "insertAnnotByPos pageHandle = " + pageHandle + ", pageNo = " + pageNo);
					// Same busy wait on progressBarStatus as insertVectorByPos before the native
					// insert.
					while (true)
					{
						if (IAppPDFActivity.progressBarStatus == 0)
						{
							break;
						}
						else
						{

						}
					}
					// postilID is passed through as given; the returned string handle goes to the
					// listener.
					String annotHandle = MuPdfDocument.insertAnnotByPos(this.documentHandle, pageNo, pageHandle, x, y, content, author, postilID, addJsonOfPostil, null, null);
					android.util.Log.d("iAppPDF.so", "insertAnnotByPos1");
					if(this.viewerActivity.synchronizationOptionListener != null)
					{
						RectF pageBounds = getPageBounds(pageNo);
						int width = (int) pageBounds.width();
						int height = (int) pageBounds.height();
						int rotate = getPageRotate(pageNo);
						// A text note is a point, so fixed offsets replace the width and height
						// terms. For rotation 0 on an 842-high page, a note at (200, 100) is
						// reported at (190, 733), that is x - 10 and 842 - 9 - 100.
						switch ( rotate )
						{
						case 0:
							this.viewerActivity.synchronizationOptionListener.onInsertTextAnnot(pageNo, annotHandle, x - 10, height - 9 - y, content, author, addJsonOfPostil);
							break;
						case 90:
							this.viewerActivity.synchronizationOptionListener.onInsertTextAnnot(pageNo, annotHandle, y - 9, x - 10, content, author, addJsonOfPostil);
							break;
						case 180:
							this.viewerActivity.synchronizationOptionListener.onInsertTextAnnot(pageNo, annotHandle, width - x - 10, y - 9, content, author, addJsonOfPostil);
							break;
						case 270:
							this.viewerActivity.synchronizationOptionListener.onInsertTextAnnot(pageNo, annotHandle, width - y - 10, height - 9 - x, content, author, addJsonOfPostil);
							break;
						default:
							break;
						}
					}
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
					android.util.Log.d("iAppPDF.so", "insertAnnotByPos2");
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public long getAnnotHandle(int pageNo, float x, float y)
	{
		// -1 when the page has no handle, no annotation in the box has a listed subtype, or an
		// exception occurs.
		long result = -1;
		try
		{
			long soundAnnotHandle = 0;
			long signAnnotHandle = 0;
			long postilAnnotHandle = 0;
			long imageAnnotHandle = 0;
			long addSealAnnotHandle = 0;
			long convert2SignatureHandle = 0;
			long highlightHandle = 0;

			long pageHandle = getPageHandle(pageNo);
			if (pageHandle != 0)
			{
				// Searches a 30 by 30 box centred on the point, arguments ordered top, bottom,
				// left, right: a tap at (100, 200) searches y 185 to 215 and x 85 to 115.
				long[] annotList = MuPdfDocument.getAnnoInArea(pageHandle, y - 15, y + 15, x - 15, x + 15);
				for (int i = 0; i < annotList.length; i++)
				{
					long tempLong = annotList[i];
					String annotSubType = MuPdfDocument.getAnnotSubType(tempLong);
					android.util.Log.v("", "getAnnotHandle::v = " + annotSubType);
					// A Text note is returned at once; other listed subtypes are remembered, the
					// last of each kind in list order overwriting earlier ones.
					if (annotSubType.equals("Text"))
					{
						return tempLong;
					}
					else if (annotSubType.equals("Sound"))
					{
						soundAnnotHandle = tempLong;
					}
					else if (annotSubType.equals("Sign"))
					{
						signAnnotHandle = tempLong;
					}
					else if (annotSubType.equals("Postil"))
					{
						postilAnnotHandle = tempLong;
					}
					else if (annotSubType.equals("Stamp"))
					{
						imageAnnotHandle = tempLong;
					}
					else if (annotSubType.equals("GoldGrid:AddSeal"))
					{
						addSealAnnotHandle = tempLong;
					}
					else if (annotSubType.equals("Convert2Signature"))
					{
						convert2SignatureHandle = tempLong;
					}
					else if (annotSubType.equals("Highlight"))
					{
						highlightHandle = tempLong;
					}
				}
				// Priority after Text: Sound, Sign, Postil, Stamp, the AddSeal subtype,
				// Convert2Signature, then Highlight.
				if (soundAnnotHandle != 0)
					return soundAnnotHandle;
				else if (signAnnotHandle != 0)
					return signAnnotHandle;
				else if (postilAnnotHandle != 0)
					return postilAnnotHandle;
				else if (imageAnnotHandle != 0)
					return imageAnnotHandle;
				else if (addSealAnnotHandle != 0)
					return addSealAnnotHandle;
				else if (convert2SignatureHandle != 0)
					return convert2SignatureHandle;
				else if (highlightHandle != 0)
					return highlightHandle;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public long getAnnotHandleByRect(int pageNo, float top, float bottom, float left, float right)
	{
		// Returns the native single-annotation match for the rectangle, or -1 when the page has no
		// handle or the call throws.
		long result = -1;
		try
		{
			long pageHandle = getPageHandle(pageNo);
			if (pageHandle != 0)
			{
				result = MuPdfDocument.getAnnoByRect(pageHandle, top, bottom, left, right);
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public long[] getAnnotHandleListByRect(int pageNo, float top, float bottom, float left, float right)
	{
		// Null, not an empty array, when the page has no handle or the native call throws; callers
		// must check before reading its length.
		long[] result = null;
		try
		{
			long pageHandle = getPageHandle(pageNo);
			if (pageHandle != 0)
			{
				result = MuPdfDocument.getAnnotationsByRect(pageHandle, top, bottom, left, right);

			}
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	/**
	 * Vector data as raw bytes, synchronized on this manager; null on exception.
	 */
	public synchronized byte[] getAnnotVerctorDataByte(long annotHandle)
	{
		byte[] result = null;
		try
		{
			result = MuPdfDocument.getAnnotVerctorDataByte(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public long getFieldInRect(int pageNo, float x, float y)
	{
		long result = -1;
		try
		{
			// The page handle is only checked for existence; the native lookup itself takes the
			// document handle and the page index.
			long pageHandle = getPageHandle(pageNo);
			if (pageHandle != 0)
			{
				result = MuPdfDocument.getFieldInRect(this.documentHandle, pageNo, x, y);
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public long[] getSignatureInRect(int pageNo, float x, float y)
	{
		// Two-element result: both entries are -1 when the page has no handle or the call throws,
		// otherwise the native array is returned as is.
		long[] result = new long[2];

		try
		{
			long pageHandle = getPageHandle(pageNo);
			if (pageHandle != 0)
			{
				result = MuPdfDocument.getSignatureInRect(this.documentHandle, pageNo, x, y);
			}
			else
			{
				result[0] = -1;
				result[1] = -1;
			}
		}
		catch (Exception e)
		{
			result[0] = -1;
			result[1] = -1;
		}
		return result;
	}

	public synchronized long getAnnotInField(long fieldhandle, int pageNo)
	{
		long result = -1;
		try
		{
			// Returns -1 when the page has no handle, as well as on exception.
			long pageHandle = getPageHandle(pageNo);
			if (pageHandle != 0)
				result = MuPdfDocument.getAnnotInField(pageHandle, fieldhandle);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	public synchronized boolean isLastSignature(long signaturehandle)
	{
		boolean result = false;
		try
		{
			// false both for a signature that is not last and for a failing native call, so the
			// two cannot be told apart.
			result = MuPdfDocument.isLastSignature(this.documentHandle, signaturehandle);
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}

	public synchronized long[] getSignatureFieldInPage(int pageNo)
	{
		// Handles of the signature fields on the given page; null on exception.
		long[] result = null;
		try
		{
			result = MuPdfDocument.getSignatureFieldInPage(this.documentHandle, pageNo);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized byte[] getSignatureContent(long signatureHandle)
	{
		// Signature content bytes as returned natively; null on exception.
		byte[] result = null;
		try
		{
			result = MuPdfDocument.getSignatureContent(signatureHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized int[] getSignatureByteRange(long signatureHandle)
	{
		 // Byte range of the signature as an int array; null on exception.
		 int[] result = null;
		try
		{
			result = MuPdfDocument.getSignatureByteRange(signatureHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getSignatureSubfilter(long signatureHandle)
	{
		String result = null;
		try
		{
			result = MuPdfDocument.getSignatureSubfilter(signatureHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized void setSignatureInvalid(long fieldHandle, int invalid)
	{
		// Forwards the flag for the field to the native layer with this document's handle; no
		// refresh follows.
		MuPdfDocument.setSignatureInvalid(this.documentHandle, fieldHandle, invalid);
	}

	public synchronized void setCheckFieldState(int pageNo, long fieldHandle)
	{
		// Sets the checkbox state natively; the page is not re-rendered here.
		MuPdfDocument.setCheckFieldState(this.documentHandle, pageNo, fieldHandle);
	}

	public synchronized boolean getCheckFieldState(long fieldHandle)
	{
		boolean result = false;
		// Only a native state of exactly 1 counts as checked; any other value gives false.
		int checkState = MuPdfDocument.getCheckFieldState(fieldHandle);
		if (checkState == 1)
			result = true;
		else
			result = false;
		return result;
	}

	public synchronized String[] getDataNameArr(long fieldHandle)
	{
		String[] result = null;
		// Unlike the annotation getters, this and the field getters below have no exception
		// handling, so a failing native call propagates to the caller.
		result = (String[]) MuPdfDocument.getDataNameArr(fieldHandle);
		return result;
	}

	public synchronized int getFieldType(long fieldHandle)
	{
		return MuPdfDocument.getFieldType(fieldHandle);
	}

	public synchronized int getFieldContentType(long fieldHandle)
	{
		return MuPdfDocument.getFieldContentType(fieldHandle);
	}

	public synchronized String getFieldContentFormat(long fieldHandle)
	{
		return MuPdfDocument.getFieldContentFormat(fieldHandle);
	}

	public synchronized String getFieldContent(long fieldHandle)
	{
		return MuPdfDocument.getFieldContent(fieldHandle);
	}

	public synchronized String getAnnotId(long annotHandle)
	{
		// The annotation getters from here on share this shape: the native value, or null, or -1
		// for the numeric sound getters, when the native call throws.
		String result = null;
		try
		{
			result = MuPdfDocument.getAnnotId(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getAnnotAuthor(long annotHandle)
	{
		String result = null;
		try
		{
			result = MuPdfDocument.getAnnotAuthor(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getAnnotSubType(long annotHandle)
	{
		String result = null;
		try
		{
			result = MuPdfDocument.getAnnotSubType(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getAnnotUnType(long annotHandle)
	{
		String result = null;
		try
		{
			// Returns MuPdfDocument.getAnnotType, separate from the subtype that getAnnotSubType
			// returns.
			result = MuPdfDocument.getAnnotType(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getAnnotContent(long annotHandle)
	{
		String result = null;
		try
		{
			// The note's text body comes from the native getAnnotText.
			result = MuPdfDocument.getAnnotText(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getAnnotModifyTime(long annotHandle)
	{
		String result = null;
		try
		{
			result = MuPdfDocument.getAnnotModifyTime(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getAnnotCreateTime(long annotHandle)
	{
		String result = null;
		try
		{
			result = MuPdfDocument.getAnnotCreateTime(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized float[] getAnnotRect(long annotHandle)
	{
		float[] result = null;
		try
		{
			result = MuPdfDocument.getAnnotRect(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getAnnotVerctorData(long annotHandle)
	{
		String result = null;
		try
		{
			result = MuPdfDocument.getAnnotVerctorData(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getAnnotInfo(long annotHandle)
	{
		String result = null;
		try
		{
			result = MuPdfDocument.getAnnotInfo(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getAnnotContactInfo(long annotHandle)
	{
		String result = null;
		try
		{
			result = MuPdfDocument.getAnnotContactInfo(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized String getAnnotSoundData(long annotHandle)
	{
		String result = null;
		try
		{
			// Sound data as a string; getAnnotSoundDataRaw below returns the raw bytes.
			result = MuPdfDocument.getAnnotSoundData(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized byte[] getAnnotSoundDataRaw(long annotHandle)
	{
		byte[] result = null;
		try
		{
			result = MuPdfDocument.getAnnotSoundRaw(annotHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	public synchronized int getAnnotSoundRate(long annotHandle)
	{
		int result = -1;
		try
		{
			result = MuPdfDocument.getAnnotSoundRate(annotHandle);
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public synchronized int getAnnotSoundChannels(long annotHandle)
	{
		int result = -1;
		try
		{
			result = MuPdfDocument.getAnnotSoundChannels(annotHandle);
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public synchronized int getAnnotSoundBitspersample(long annotHandle)
	{
		int result = -1;
		try
		{
			result = MuPdfDocument.getAnnotSoundBitspersample(annotHandle);
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 插入图片
	 * 
	 * @param filePath
	 *        图片路径
	 * @param pageNo
	 *        页码
	 * @param x
	 *        图片插入位置的x坐标
	 * @param y
	 *        图片插入位置的y坐标
	 * @param w
	 *        图片宽度
	 * @param h
	 *        图片高度
	 * @param author
	 *        批注作者
	 * @param KeySN
	 *        密钥序列号
	 * @return 插入成功返回0 ，失败返回小于0的值
	 */
	public int insertImageByPos(String filePath, int pageNo, float x, float y, float w, float h, String author, String KeySN)
	{
		// Same as the seven-argument insertImageByPos, except that the key serial is added to the
		// JSON and no listener is notified.
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			String addJsonOfstamp = annotInfo2Json("Stamp", author, imageFile.getName(), KeySN);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					MuPdfDocument.insertImageByPos(this.documentHandle, pageNo, pageHandle, x, y, w, h, filePath, imageFile.getName(), author, addJsonOfstamp, null, null);
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 插入图片
	 * 
	 * @param filePath
	 *        签章路径
	 * @param scale
	 *        缩放比例
	 * @param signPos
	 *        签章位置
	 * @return
	 */
	public synchronized int insertImageByPos(String filePath, float scale, List<SignaturePosition> signPos)
	{
		// Places one scaled image at each position in signPos, using the current user name as
		// author.
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding with inJustDecodeBounds reads only the image header, giving the pixel size
			// without allocating a bitmap; a 200 by 100 image at scale 0.5 is inserted as 100 by
			// 50.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inJustDecodeBounds = false;
			float width = options.outWidth * scale;
			float height = options.outHeight * scale;
			String addJsonOfstamp = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), null);

			for (int i = 0; i < signPos.size(); i++)
			{
				SignaturePosition signaturePosition = signPos.get(i);
				// The page number is parsed from a string; a non-numeric value throws, the catch
				// returns -1, and positions inserted before it remain.
				int pageNo = Integer.parseInt(signaturePosition.getSignature_page_num());
				long pageHandle = getPageHandle(pageNo);
				// Positions on pages without a handle are skipped silently, and the page is not
				// refreshed afterwards.
				if (pageHandle != 0)
				{
					float x = signaturePosition.getSignature_x();
					float y = signaturePosition.getSignature_y();
					MuPdfDocument.insertImageByPos(this.documentHandle, pageNo, pageHandle, x, y, width, height, filePath, imageFile.getName(), IAppPDFActivity.userName, addJsonOfstamp, null,
							null);
				}
			}
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 插入图片
	 * 
	 * @param filePath
	 *        签章路径
	 * @param scale
	 *        缩放比例
	 * @param fieldName
	 *        签章域名
	 * @return
	 */
	public synchronized int insertImageInField(String filePath, String fieldName, float scale)
	{
		// Finds every signature annotation named fieldName on every page and centres the scaled
		// image on each one.
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inJustDecodeBounds = false;
			float width = options.outWidth * scale;
			float height = options.outHeight * scale;
			String addJsonOfstamp = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), null);

			int numPages = muPdfDocument.getPageCount();
			for (int i = 0; i < numPages; i++)
			{
				long pageHandle = getPageHandle(i);
				if (pageHandle != 0)
				{
					// Signature annotations the native layer reports for fieldName on this page.
					long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);
					for (int j = 0; j < annotHandles.length; j++)
					{
						float[] rect = MuPdfDocument.getAnnotRect(annotHandles[j]);
						android.util.Log.d("Dana", "annotRect:" + rect.toString());
						// Centres the image on the annotation rectangle: a rectangle from (100,
						// 200) to (200, 260) has centre (150, 230), so an 80 by 40 image goes to
						// (110, 210). When half the image exceeds a centre coordinate, that
						// coordinate stays 0 instead of going negative.
						float centerX = (rect[2] + rect[0]) / 2;
						float centerY = (rect[3] + rect[1]) / 2;
						float x = 0;
						float y = 0;
						if (width / 2 <= centerX)
							x = centerX - width / 2;
						if (height / 2 <= centerY)
							y = centerY - height / 2;
						MuPdfDocument.insertImageByPos(this.documentHandle, i, pageHandle, x, y, width, height, filePath, imageFile.getName(), IAppPDFActivity.userName, addJsonOfstamp, null, null);
					}
				}
			}
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 在文本位置插入图片
	 * 
	 * @param filePath
	 *        签章路径
	 * @param text
	 *        定位文本
	 * @param width
	 *        图片宽度
	 * @param height
	 *        图片高度
	 * @param dist
	 *        x方向偏移
	 * @return
	 */
	public synchronized int insertImageInText(String filePath, String text, float width, float height, float dist)
	{
		// Stamps the image on every text match across the whole document and re-renders all pages.
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			String addJsonOfstamp = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), null);

			int numPages = muPdfDocument.getPageCount();
			for (int i = 0; i < numPages; i++)
			{
				MuPdfPage page = muPdfDocument.getPage(i);
				// The page is locked for the text search and every insert on it.
				synchronized (page)
				{
					long pageHandle = page.getPageHandle();
					if (pageHandle != 0)
					{
						// Each search hit is a rectangle; the image is centred on it as in
						// insertImageInField and then shifted right by dist.
						List<RectF> str = page.searchText1(text);
						if (str != null)
						{
							android.util.Log.d("Dana", "textRectF:" + str.size());
							for (int j = 0; j < str.size(); j++)
							{
								float l = str.get(j).left;
								float r = str.get(j).right;
								float t = str.get(j).top;
								float b = str.get(j).bottom;
								float centerX = (r + l) / 2;
								float centerY = (b + t) / 2;
								float x = 0;
								float y = 0;
								if (width / 2 <= centerX)
									x = centerX - width / 2;
								if (height / 2 <= centerY)
									y = centerY - height / 2;
								MuPdfDocument.insertImageByPos(this.documentHandle, i, pageHandle, x + dist, y, width, height, filePath, imageFile.getName(), IAppPDFActivity.userName, addJsonOfstamp, null,
										null);
							}
						}
					}
					else
					{
						// A page without a handle ends the whole run with -1, leaving images on
						// earlier pages inserted and the view not refreshed.
						result = -1;
						return result;
					}
				}
			}

			// One reset of all pages after the loop, rather than one per page.
			EventPool.newEventReset(viewerController.getDocumentController(), null, true).process().release();
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public synchronized int updateAnnotContent(long annotHandle, String newbody)
	{
		int result = -1;
		String annotId = null;
		try
		{
			// The id is only fetched when a listener exists, since only the listener uses it, and
			// it is read before the native update changes the annotation.
			if (this.viewerActivity.synchronizationOptionListener != null)
			{
				annotId = this.getAnnotId(annotHandle);
			}
			MuPdfDocument.updateAnnot(annotHandle, newbody);
			if (this.viewerActivity.synchronizationOptionListener != null)
			{
				this.viewerActivity.synchronizationOptionListener.onUpdateTextAnnotContent(annotId, newbody);
			}
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public synchronized int updateAnnotRect(long annotHandle, int pageNo, float x, float y)
	{
		int result = -1;
		String annotId = null;
		try
		{
			if (this.viewerActivity.synchronizationOptionListener != null)
			{
				annotId = this.getAnnotId(annotHandle);
			}
			// Moves the annotation's rectangle natively to the new point on pageNo, then the
			// listener and all pages are updated.
			MuPdfDocument.updateAnnotRect(documentHandle, annotHandle, pageNo, x, y);
			if (this.viewerActivity.synchronizationOptionListener != null)
			{
				this.viewerActivity.synchronizationOptionListener.onUpdataTextAnnotRect(annotId, pageNo, x, y);
			}
			EventPool.newEventReset(viewerController.getDocumentController(), null, true).process().release();
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public synchronized int updateSignatureRect(long annotHandle, int pageNo, float x, float y)
	{
		int result = -1;
		try
		{
			// Unlike updateAnnotRect, the id is read even without a listener.
			String annotId = this.getAnnotId(annotHandle);
			// Moves an image annotation through the native image path; only this page is
			// re-rendered afterwards.
			MuPdfDocument.updateImageRect(documentHandle, annotHandle, pageNo, x, y);
			if (this.viewerActivity.synchronizationOptionListener != null)
			{
				this.viewerActivity.synchronizationOptionListener.onUpdateHandwriteAnnot(annotId, pageNo, x, y);
				
			}
			EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	// 拿到插入的 图片， 插入到指定的位置
	public int insertAnnotByPosBat(String author, String content, int pageNo, float x, float y, String modifyTime, String postilID, String annotId)
	{
		int result = -1;
		String addJsonOfPostil = annotInfo2Json("Text", author, "", null);
		try
		{
			// Out-of-range page indexes leave result at -1 with nothing inserted.
			if (pageNo <= (muPdfDocument.getPageCount() - 1))
			{
				// The content's platform-default bytes are decoded as UTF-8 before the native
				// insert.
				String newcontent = new String(content.getBytes(), "UTF-8");
				if (muPdfDocument != null)
				{
					long pageHandle = getPageHandle(pageNo);
					if (pageHandle != 0)
					{
						// Caller-supplied modify time and annotation id are kept, unlike
						// insertAnnotByPos, which passes null for both.
						MuPdfDocument.insertAnnotByPos(this.documentHandle, pageNo, pageHandle, x, y, newcontent, author, postilID, addJsonOfPostil, modifyTime, annotId);
						result = 0;
					}
					else
					{
						result = -1;
					}
				}
				else
				{
					result = -1;
				}
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 刷新pdf
	 */
	public void refreshDocument()
	{
		EventPool.newEventReset(viewerController.getDocumentController(), null, true).process().release();
	}

	/**
	 * 
	 * @param pageNo
	 */
	public void gotoPage(int pageNo)
	{
		// Scrolls the view to pageNo through a scroll event; the document itself is not changed.
		EventPool.newEventScrollTo(viewerController.getDocumentController(), pageNo).process().release();
	}

	public int insertVectorInPage(String fieldName, String line, int pageNo)
	{
		int result = -1;
		try
		{
			// pageNo is 1-based here, so it is decremented for both the handle lookup and the
			// native insert.
			long pageHandle = getPageHandle(pageNo - 1);
			if (pageHandle != 0)
			{
				// 拿到签批域的位置
				long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);
				android.util.Log.d("Dana", "annotHandles:" + annotHandles.length);
				for (int j = 0; j < annotHandles.length; j++)
				{
					float[] rect = MuPdfDocument.getAnnotRect(annotHandles[j]);
					android.util.Log.d("Dana", "annotRect:" + rect.toString());
					// The ink fills the annotation rectangle exactly: rect (100, 200, 300, 260)
					// gives x 100, y 200, width 200, height 60.
					float x = rect[0];
					float y = rect[1];
					float width = rect[2] - x;
					float height = rect[3] - y;
					String addJsonOfstamp = annotInfo2Json("Sign", IAppPDFActivity.userName, "", null);
					MuPdfDocument.insertVectorByPos(this.documentHandle, pageNo - 1, pageHandle, x, y, width, height, IAppPDFActivity.userName, line, "", addJsonOfstamp, null, IAppPDFActivity.isSaveVector,
							null);
				}
			}
			// Returns 0 even when the page had no handle or no annotation matched fieldName.
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public int insertVector(String fieldName, String line)
	{
		int result = -1;
		try
		{
			// Same field-filling insert as insertVectorInPage, repeated on every page that has a
			// handle; no refresh follows.
			int numPages = this.muPdfDocument.getPageCount();
			for (int i = 0; i < numPages; i++)
			{
				long pageHandle = getPageHandle(i);
				if (pageHandle != 0)
				{
					// 拿到签章域的位置
					long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);
					android.util.Log.d("Dana", "annotHandles:" + annotHandles.length);
					for (int j = 0; j < annotHandles.length; j++)
					{
						float[] rect = MuPdfDocument.getAnnotRect(annotHandles[j]);
						android.util.Log.d("Dana", "annotRect:" + rect.toString());
						float x = rect[0];
						float y = rect[1];
						float width = rect[2] - x;
						float height = rect[3] - y;
						String addJsonOfstamp = annotInfo2Json("Sign", IAppPDFActivity.userName, "", null);
						MuPdfDocument.insertVectorByPos(this.documentHandle, i, pageHandle, x, y, width, height, IAppPDFActivity.userName, line, "", addJsonOfstamp, null, IAppPDFActivity.isSaveVector,
								null);
					}
				}
			}
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 插入图片(带有类型)
	 * 
	 * @param page_num
	 *        页码
	 * @param image_file
	 *        图片文件
	 * @param left
	 * @param top
	 * @param image_width
	 * @param image_height
	 * @param type_String
	 *        批注类型
	 */
	public void insertImageByPosWithType(int page_num, File image_file, float left, float top, float image_width, float image_height, String type_String)
	{
			// type_String is used both as the JSON type and as the filter below.
			String addJsonOfstamp = annotInfo2Json(type_String, IAppPDFActivity.userName, image_file.getName(), null);
			// A Convert2Signature request is not inserted by this method at all; every other type
			// is inserted and its page refreshed.
			if (!type_String.equals("Convert2Signature"))
			{
				if (muPdfDocument != null)
				{
					long pageHandle = getPageHandle(page_num);
					if (pageHandle != 0)
					{
						MuPdfDocument.insertImageByPos(this.documentHandle, page_num, pageHandle, left, top, image_width, image_height, image_file.getAbsolutePath(), image_file.getName(), IAppPDFActivity.userName, addJsonOfstamp, null, null);
						refreshPage(page_num);
					}
				}
			}
	}

	/**
	 * 插入图片
	 * 
	 * @param filePath
	 *        签章路径
	 * @param fieldName
	 *        签章域名
	 * @param KeySN
	 *        密钥序列号
	 * @return
	 */
	public int insertImageInField(String filePath, String fieldName, String KeySN)
	{
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			// The key serial is stored in the JSON of each inserted image.
			String addJsonOfstamp = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), KeySN);
			int numPages = muPdfDocument.getPageCount();
			for (int i = 0; i < numPages; i++)
			{
				long pageHandle = getPageHandle(i);
				if (pageHandle != 0)
				{
					// 拿到签章域的位置
					long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);
					android.util.Log.d("Dana", "annotHandles:" + annotHandles.length);
					for (int j = 0; j < annotHandles.length; j++)
					{
						float[] rect = MuPdfDocument.getAnnotRect(annotHandles[j]);
						android.util.Log.d("Dana", "annotRect:" + rect.toString());
						// The image is stretched to the annotation rectangle rather than centred,
						// using the same corner-to-size conversion as insertVectorInPage.
						float x = rect[0];
						float y = rect[1];
						float width = rect[2] - x;
						float height = rect[3] - y;
						MuPdfDocument.insertImageByPos(this.documentHandle, i, pageHandle, x, y, width, height, filePath, imageFile.getName(), IAppPDFActivity.userName, addJsonOfstamp, null, null);
					}
				}
				else
				{
					android.util.Log.d("Dana", "insertImageInField pageHandle is null");
				}
			}
			// Reports 0 even when no page had the field; pages without handles are only logged.
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 插入图片
	 * 
	 * @param filePath
	 *        签章路径
	 * @param fieldName
	 *        签章域名
	 * @param bConvertToSignature
	 *        是否将签批图片转成电子签章图片
	 * @return
	 */
	public int insertImageByFieldInPage(String filePath, String fieldName, boolean bConvertToSignature, int pageNo)
	{
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			String addJsonOfstamp = null;
			// The flag chooses both the JSON type and, in the loop, which native insert runs.
			if (!bConvertToSignature)
			{
				addJsonOfstamp = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), null);
			}
			else
			{
				addJsonOfstamp = annotInfo2Json("Convert2Signature", IAppPDFActivity.userName, imageFile.getName(), null);
			}
			// pageNo is 1-based; when that page has no handle, result stays -1.
			long pageHandle = getPageHandle(pageNo - 1);
			if (pageHandle != 0)
			{
				// 拿到签章域的位置
				long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);
				android.util.Log.d("Dana", "annotHandles:" + annotHandles.length);
				for (int j = 0; j < annotHandles.length; j++)
				{
					float[] rect = MuPdfDocument.getAnnotRect(annotHandles[j]);
					android.util.Log.d("Dana", "annotRect:" + rect.toString());
					float x = rect[0];
					float y = rect[1];
					float width = rect[2] - x;
					float height = rect[3] - y;
					if (!bConvertToSignature)
					{
						MuPdfDocument.insertImageByPos(this.documentHandle, pageNo - 1, pageHandle, x, y, width, height, filePath, imageFile.getName(), IAppPDFActivity.userName, addJsonOfstamp, null, null);
					}
					else
					{
						// The converted variant goes through the native signature-image insert
						// with the fixed Convert2Signature subtype.
						MuPdfDocument.insertImageToSignature(this.documentHandle, pageNo - 1, pageHandle, x, y, width, height, filePath, "Convert2Signature", imageFile.getName(),
								IAppPDFActivity.userName, addJsonOfstamp);
					}
				}
				result = 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * 插入图片
	 * 
	 * @param filePath
	 *        签章路径
	 * @param fieldName
	 *        签章域名
	 * @param bConvertToSignature
	 *        是否将签批图片转成电子签章图片
	 * @return
	 */
	public int insertImageInField(String filePath, String fieldName, boolean bConvertToSignature)
	{
		int result = -1;
		try
		{
			File imageFile = new File(filePath);
			String addJsonOfstamp = null;
			if (!bConvertToSignature)
			{
				addJsonOfstamp = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), null);
			}
			else
			{
				addJsonOfstamp = annotInfo2Json("Convert2Signature", IAppPDFActivity.userName, imageFile.getName(), null);
			}
			// Document-wide version of insertImageByFieldInPage, visiting every page and skipping
			// those without a handle.
			int numPages = muPdfDocument.getPageCount();
			for (int i = 0; i < numPages; i++)
			{
				long pageHandle = getPageHandle(i);
				if (pageHandle != 0)
				{
					// 拿到签章域的位置
					long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);
					android.util.Log.d("Dana", "annotHandles:" + annotHandles.length);
					for (int j = 0; j < annotHandles.length; j++)
					{
						float[] rect = MuPdfDocument.getAnnotRect(annotHandles[j]);
						android.util.Log.d("Dana", "annotRect:" + rect.toString());
						float x = rect[0];
						float y = rect[1];
						float width = rect[2] - x;
						float height = rect[3] - y;
						if (!bConvertToSignature)
						{
							MuPdfDocument.insertImageByPos(this.documentHandle, i, pageHandle, x, y, width, height, filePath, imageFile.getName(), IAppPDFActivity.userName, addJsonOfstamp, null, null);
						}
						else
						{
							MuPdfDocument.insertImageToSignature(this.documentHandle, i, pageHandle, x, y, width, height, filePath, "Convert2Signature", imageFile.getName(), IAppPDFActivity.userName,
									addJsonOfstamp);
						}
					}
				}
				else
				{
					android.util.Log.d("Dana", "insertImageInField pageHandle is null");
				}
			}
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public boolean getSignFlag()
	{
		return MuPdfDocument.getSignFlag(this.documentHandle);
	}

	/**
	 * 插入签名(国密算法)
	 * 
	 * @param ImagePath
	 *        签章图片路径
	 * @param pageNo
	 *        页码
	 * @param x
	 *        签章所在的x坐标
	 * @param y
	 *        签章所在的y坐标
	 * @param w
	 *        签章的宽
	 * @param h
	 *        签章的高
	 * @param certPath
	 *        数字证书路径
	 * @param certPass
	 *        数字证书密码
	 * @param certData
	 *        数字证书信息
	 * @param signatureHandle
	 *        数字证书内部序号
	 * @param SM2Sign
	 *        国密算法信息
	 * @param keySN
	 *        密钥序列号
	 * @return 如果插入批注成功则返回0，失败则返回-1
	 */
	public int insertSignatureSM2(String ImagePath, int pageNo, float x, float y, float w, float h, String certPath, String certPass, byte[] certData, int signatureHandle, String SM2Sign, String keySN)
	{
		int result = -1;
		try
		{
			File imageFile = new File(ImagePath);
			// The JSON type is Widget and includes the key serial.
			String addJsonOfstamp = annotInfo2Json("Widget", IAppPDFActivity.userName, imageFile.getName(), keySN);
			// The key serial is wrapped as SignatureKeySN:<keySN>; and encoded with the
			// trailing-pad table before being passed to the native signature insert.
			KGBase64 base64 = new KGBase64();
			base64.setBase64Table(base64AlphabetTrailingPad);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					MuPdfDocument.insertSignature(documentHandle, pageNo, pageHandle, x, y, w, h, ImagePath, imageFile.getName(), IAppPDFActivity.userName, addJsonOfstamp, certPath,
							certPass, certData, signatureHandle, SM2Sign, base64.encode("SignatureKeySN:" + keySN + ";", "UTF-8"));
					// Any exception is swallowed and the method returns -1; a missing page handle
					// also leaves -1.
					result = 0;
				}
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * 插入签名(国密算法)
	 * 
	 * @param ImagePath
	 *        签章图片路径
	 * @param fieldName
	 *        签章域名
	 * @param certPath
	 *        数字证书路径
	 * @param certPass
	 *        数字证书密码
	 * @param certData
	 *        数字证书信息
	 * @param signatureHandle
	 *        数字证书内部序号
	 * @param SM2Sign
	 *        国密算法信息
	 * @param keySN
	 *        密钥序列号
	 * @return 如果插入批注成功则返回0，失败则返回-1
	 */
	public int insertSignatureSM2(String ImagePath, String fieldName, String certPath, String certPass, byte[] certData, int signatureHandle, String SM2Sign, String keySN)
	{
		int result = -1;
		try
		{
			File imageFile = new File(ImagePath);
			// One JSON string and one encoded key serial are built once and reused for every
			// matching field.
			String addJsonOfstamp = annotInfo2Json("Widget", IAppPDFActivity.userName, imageFile.getName(), keySN);
			int numPages = muPdfDocument.getPageCount();
			KGBase64 base64 = new KGBase64();
			base64.setBase64Table(base64AlphabetTrailingPad);
			android.util.Log.d("Dana", "pageCount:" + numPages);
			for (int i = 0; i < numPages; i++)
			{
				long pageHandle = getPageHandle(i);
				if (pageHandle != 0)
				{
					// 拿到签章域的位置
					long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);
					for (int j = 0; j < annotHandles.length; j++)
					{
						float[] rect = MuPdfDocument.getAnnotRect(annotHandles[j]);
						android.util.Log.d("Dana", "annotRect:" + rect.toString());
						float x = rect[0];
						float y = rect[1];
						float width = rect[2] - x;
						float height = rect[3] - y;
						// Each matching field rectangle is converted from corners to position and
						// size, then signed with the same certificate data.
						MuPdfDocument.insertSignature(documentHandle, i, pageHandle, x, y, width, height, ImagePath, imageFile.getName(), IAppPDFActivity.userName, addJsonOfstamp, certPath,
								certPass, certData, signatureHandle, SM2Sign, base64.encode("SignatureKeySN:" + keySN + ";", "UTF-8"));
					}
				}
				else
				{
					android.util.Log.d("Dana", "insertSignatureSM2 pageHandle is null");
				}
			}

			result = 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * 插入签名
	 * 
	 * @param ImagePath
	 *        签章图片路径
	 * @param fieldName
	 *        签章域名
	 * @param certPath
	 *        数字证书路径
	 * @param certPass
	 *        数字证书密码
	 * @param certData
	 *        数字证书信息
	 * @param signatureHandle
	 *        数字证书内部序号
	 * @param KeySN
	 *        密钥序列号
	 * @return 如果插入批注成功则返回0，失败则返回-1
	 */
	public int insertSignature(String ImagePath, String fieldName, String certPath, String certPass, byte[] certData, int signatureHandle, String KeySN)
	{
		// Delegates to the field-based SM2 variant with an empty SM2 string.
		return insertSignatureSM2(ImagePath, fieldName, certPath, certPass, certData, signatureHandle, "", KeySN);
	}

	/**
	 * 判断签名域是否已经存在
	 * 
	 * @param fieldName
	 *        签章域名
	 * @return 查找到的域句柄
	 */
	public long hasField(String fieldName)
	{
		// Starts at 1, so a document with no page handles reports 1, which existFieldInDocument
		// treats as absent.
		long fieldHandle = 1;
		int numPages = muPdfDocument.getPageCount();
		for (int i = 0; i < numPages; i++)
		{
			long pageHandle = getPageHandle(i);
			if (pageHandle != 0)
			{
				// Each page overwrites the value, and the loop stops at the first page whose
				// native result is 0; otherwise the last page's result is returned.
				fieldHandle = MuPdfDocument.hasField(pageHandle, fieldName);
				android.util.Log.d("Dana", "hasField:" + fieldHandle);
				if (fieldHandle == 0)
				{
					break;
				}
			}
		}
		return fieldHandle;
	}

	/**
	 * 判断文档中是否存在签名域
	 * 
	 * @param fieldName
	 *        签章域名
	 * @return 查找到的域句柄
	 */
	public long hasFieldInDocument(String fieldName)
	{
		// One document-wide native lookup instead of the page loop in hasField.
		long result = MuPdfDocument.hasFieldInDocument(this.documentHandle, fieldName);
		android.util.Log.d("Dana", "hasField:" + result);
		return result;
	}

	public boolean existFieldInDocument(long fieldHandle)
	{
		boolean result = true;
		// Only 1 and -1 count as missing; 0 and any other handle count as present.
		if (fieldHandle == 1 || fieldHandle == -1)
			result = false;
		else
			result = true;
		return result;
	}

	/**
	 * 获取域坐标
	 * 
	 * @param fieldHandle
	 * @return
	 */
	public synchronized float[] getFieldRect(long fieldHandle)
	{
		float[] result = null;
		try
		{
			result = MuPdfDocument.getFieldRect(fieldHandle);
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	/**
	 * 保存文档
	 * 
	 * @return 如果保存文档成功则返回0，失败则返回-1
	 */
	public synchronized int saveDocument()
	{
		int result = -1;
		try
		{
			// The native save result is narrowed to int; -1 only when the call throws.
			result = (int) MuPdfDocument.save(this.documentHandle);
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 更新矢量图
	 * 
	 * @param key_vertor 需要更新成的数据。
	 * @param line 顶点信息。
	 * @param page_num 页码。
	 * @param annotHandle 需要更新的矢量图批注的编号。
	 * @return 如果更新成功则返回0，失败则返回-1。
	 */
	public synchronized int updateVector(String key_vertor, String line, int page_num, long annotHandle)
	{
		int result = -1;
		try
		{
			// Replaces the vector annotation's line data and key with the new values; no refresh
			// follows.
			MuPdfDocument.updateVector(this.documentHandle, annotHandle, page_num, line, key_vertor);
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 另存为
	 * 
	 * @return 如果保存文档成功则返回0，失败则返回-1
	 */
	public synchronized int saveAsDocument(String saveAsPath)
	{
		int result = -1;
		try
		{
			// Reports 0 whenever the native call returns without throwing, whatever it did.
			MuPdfDocument.saveAs(this.documentHandle, saveAsPath);
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 删除图片
	 * 
	 * @param subtyte
	 *        批注类型
	 * @return
	 */
	public synchronized int deleteAnnotWithSubType(String subtyte)
	{
		int result = -1;
		try
		{
			// Passes the subtype to the native deletion for the whole document, then re-renders
			// every page.
			MuPdfDocument.deleteImage(this.documentHandle, subtyte);
			EventPool.newEventReset(viewerController.getDocumentController(), null, true).process().release();
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 删除签名
	 * 
	 * @param fieldhandle
	 *        签名域句柄
	 * @return
	 */
	public synchronized int deleteSignature(long fieldhandle)
	{
		int result = -1;
		try
		{
			// Removes the signature field natively and re-renders all pages.
			MuPdfDocument.deleteSignature(this.documentHandle, fieldhandle);
			EventPool.newEventReset(viewerController.getDocumentController(), null, true).process().release();
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 删除图片
	 * 
	 * @param annotType
	 *        批注类型
	 * @param username
	 *        作者
	 * @return
	 */
	public int deleteAnnotWithAuthor(String annotType, String username)
	{
		int result = -1;
		try
		{
			// Deleting Stamp annotations first removes the same author's Postil annotations; a
			// null annotType throws and gives -1.
			if (annotType.equals("Stamp"))
			{
				MuPdfDocument.deleteAnnotWithAuthor(this.documentHandle, "Postil", username);
			}
			MuPdfDocument.deleteAnnotWithAuthor(this.documentHandle, annotType, username);
			EventPool.newEventReset(viewerController.getDocumentController(), null, true).process().release();
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 删除图片
	 * 
	 * @param annotType
	 *        批注类型
	 * @param username
	 *        作者
	 * @return
	 */
	public int deleteAnnotWithAuthorNew(String annotType, String username)
	{
		int result = -1;
		try
		{
			// Performs the same two-step deletion and full refresh as deleteAnnotWithAuthor.
			if (annotType.equals("Stamp"))
			{
				MuPdfDocument.deleteAnnotWithAuthor(this.documentHandle, "Postil", username);
			}
			MuPdfDocument.deleteAnnotWithAuthor(this.documentHandle, annotType, username);
			EventPool.newEventReset(viewerController.getDocumentController(), null, true).process().release();
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 删除一个图片
	 * 
	 * @param annotHandle
	 *        批注句柄
	 * @return
	 */
	public synchronized int deleteOneSignature(long annotHandle)
	{
		int result = -1;
		try
		{
			android.util.Log.d("Dana", "muPdfDocument:" + muPdfDocument);
			if (muPdfDocument != null)
			{
				// The id is read before the native delete so the listener can be told which
				// annotation was removed.
				String annotId = null;
				if (this.viewerActivity.synchronizationOptionListener != null)
				{
					annotId = this.getAnnotId(annotHandle);
				}
				android.util.Log.d("Dana", "annotHandle:" + annotHandle);
				MuPdfDocument.deleteOneImage(annotHandle);
				if (this.viewerActivity.synchronizationOptionListener != null)
				{
					this.viewerActivity.synchronizationOptionListener.onDeleteAnnot(annotId);
				}
			}
			android.util.Log.d("Dana", "deleteOneImage:" + annotHandle);
			// The result is 0 even when no document is loaded and nothing was deleted.
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 删除图片和半文本注释
	 * 
	 * @return
	 */
	public synchronized int deleteAllSignature()
	{
		int result = -1;
		try
		{
			// Clears Postil, Stamp and Text annotations in that order without a refresh, so the
			// caller must re-render.
			MuPdfDocument.deleteImage(this.documentHandle, "Postil");
			MuPdfDocument.deleteImage(this.documentHandle, "Stamp");
			MuPdfDocument.deleteImage(this.documentHandle, "Text");
			result = 0;
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	protected static byte[] getByte(String filename)
	{
		FileInputStream in = null;
		ByteArrayOutputStream bos = null;
		try
		{
			in = new FileInputStream(filename);
			// Reads the whole file through a 4 KB buffer into a growing byte stream.
			bos = new ByteArrayOutputStream(1024 * 4);
			byte[] bytes = new byte[1024 * 4];
			int len = -1;
			while ((len = in.read(bytes)) != -1)
			{
				bos.write(bytes, 0, len);
			}
			in.close();
			bos.close();
			byte[] byteArray = bos.toByteArray();
			Log.i("byteArray", byteArray + "");
			return byteArray;
		}
		catch (Exception e)
		{
			// On any failure both streams are closed if they were opened and null is returned.
			e.printStackTrace();
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
			if (bos != null)
			{
				try
				{
					bos.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 设置文本输入框的内容
	 * 
	 * @param fieldHandle
	 *        文本输入框的域句柄。
	 * @param content
	 *        文本输入框的输入内容。
	 * @param pageNo
	 *        填写文本域的页码。
	 */
	public void setFieldEditContent(long fieldHandle, String content, int pageNo)
	{
		try
		{
			// The content's platform-default bytes are decoded as UTF-8 before writing; only this
			// page is re-rendered.
			String newContent = new String(content.getBytes(), "UTF-8");
			MuPdfDocument.setFieldEditContent(this.documentHandle, fieldHandle, newContent, pageNo);
			EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	public void setFieldContent(long fieldHandle, String content)
	{
		try
		{
			// Same conversion as setFieldEditContent, but nothing is re-rendered.
			String newContent = new String(content.getBytes(), "UTF-8");
			MuPdfDocument.setFieldContent(this.documentHandle, fieldHandle, newContent);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 在指定位置插入空白页
	 * 
	 * @param insertPos
	 *        插入空白页的位置。
	 */
	public void addBlankPage(int insertPos)
	{
		// Inserts the blank page at insertPos natively; the view is not refreshed here.
		MuPdfDocument.insertBlankPage(this.documentHandle, insertPos);
	}

	public String encodeBase64File(String filePaht) throws Exception
	{
		File file = new File(filePaht);
		FileInputStream inputFile = new FileInputStream(file);
		// The buffer is sized from file.length() cast to int and filled with one read call;
		// Base64.DEFAULT output includes line breaks.
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	public void decoderBase64File(String filePath, String targetPath) throws Exception
	{
		// The first argument is the base64 text itself, decoded and written to targetPath; it is
		// not opened as a file.
		byte[] baseByte = Base64.decode(filePath, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(targetPath);
		BufferedOutputStream bos = new BufferedOutputStream(out);
		bos.write(baseByte);
		bos.flush();
		bos.close();
		out.flush();
		out.close();
	}

	/**
	 * Json创建
	 */
	public String annotInfo2Json(String type, String author, String filename, String keySN)
	{
		// Returns an empty string when JSON building fails.
		String jsonResult = "";
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("type", type);
			jsonObject.put("author", author);
			jsonObject.put("filename", filename);
			// Keys are type, author and filename, plus keySN only when non-null. For example
			// ("Stamp", "u", "a.png", null) yields an object with type Stamp, author u and
			// filename a.png, in the key order JSONObject chooses.
			if (keySN != null)
			{
				jsonObject.put("keySN", keySN);
			}
			jsonResult = jsonObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonResult;
	}

	/**
	 * Json解析
	 */
	public String[] parseAnnotInfo2String(String json)
	{
		// Slots 0 to 3 hold type, author, filename and keySN in the order annotInfo2Json writes
		// them; missing keys or unparsable JSON leave null slots.
		String[] jsonResult = new String[4];
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("type"))
			{
				jsonResult[0] = jsonObject.getString("type");
			}
			if (jsonObject.has("author"))
			{
				jsonResult[1] = jsonObject.getString("author");
			}
			if (jsonObject.has("filename"))
			{
				jsonResult[2] = jsonObject.getString("filename");
			}
			if (jsonObject.has("keySN"))
			{
				jsonResult[3] = jsonObject.getString("keySN");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonResult;
	}

	/**
	 * 
	 * @param pwd
	 */
	public void encryptionDocument(String pwd)
	{
		// Hands the password to the native layer for this document; nothing is saved here.
		MuPdfDocument.encryptionDocument(this.documentHandle, pwd);
	}

	/**
	 * 添加一个附件
	 * 
	 * @param attachmentData
	 * @param attachmentName
	 */
	public void addAttachment(byte[] attachmentData, String attachmentName)
	{
		// Stores the bytes under the given name in the document natively.
		MuPdfDocument.addAttachment(this.documentHandle, attachmentData, attachmentName);
	}

	public void deleteAttachment(int index)
	{
		// index selects the attachment in the order getAttachments returns them.
		MuPdfDocument.deleteAttachment(this.documentHandle, index);
	}

	public java.util.List<Attachment> getAttachments()
	{
		return MuPdfDocument.getAttachments(this.documentHandle);
	}

	/**
	 * 插入直线批注注
	 * 
	 * @param pageNo
	 *        批注插入的页码。
	 * @param x
	 *        批注的x坐标。
	 * @param y
	 *        批注的y坐标。
	 * @param x1
	 *        批注的x1坐标。
	 * @param y1
	 *        批注的y1坐标。
	 * @param author
	 *        作者。
	 * @return 如果插入批注成功则返回0，失败则返回-1。
	 */
	public int insertLineByPos(int pageNo, float x, float y, float x1, float y1, String author)
	{
		int result = -1;
		try
		{
			// The JSON type is Line; the segment runs from (x, y) to (x1, y1) in page coordinates.
			String addJsonOfPostil = annotInfo2Json("Line", author, "", null);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					MuPdfDocument.insertLineByPos(this.documentHandle, pageNo, pageHandle, x, y, x1, y1, author, addJsonOfPostil, null);
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	private float[] mergeFloatArrays(float[] target, float[] src)
	{
		// Returns src itself when target is null, otherwise a new array of target followed by src:
		// merging [1, 2] with [3] gives [1, 2, 3].
		if (target != null)
		{
			float[] collectionInt = new float[target.length + src.length];
			for (int i = 0; i < target.length; i++)
			{
				collectionInt[i] = target[i];
			}
			for (int i = target.length; i < (target.length + src.length); i++)
			{
				collectionInt[i] = src[i - target.length];
			}
			return collectionInt;
		}
		return src;
	}

	/**
	 * 插入高亮批注
	 * 
	 * @param pageNo
	 *        批注插入的页码。
	 * @param author
	 *        作者。
	 * @param selectText
	 *        选中的文本区域。
	 * @return 如果插入批注成功则返回0，失败则返回-1。
	 */
	public int insertQuadpoints(int pageNo, String author, java.util.List<PageText> selectText)
	{
		int result = -1;
		try
		{
			String addJsonOfPostil = annotInfo2Json("Highlight", author, "", null);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					// Stays null when selectText is empty, and that null is what reaches the
					// native call.
					float[] quadpoint = null;
					int ratote = getPageRotate(pageNo);
					// Page width and height in unzoomed units, used to mirror coordinates on
					// rotated pages.
					float pdfWidth = getPageBounds(pageNo).width();
					float pdfHeight = getPageBounds(pageNo).height();
					for (int x = 0; x < selectText.size(); x++)
					{
						float left = selectText.get(x).getLeft();
						float right = selectText.get(x).getRight();
						float top = selectText.get(x).getTop();
						float bottom = selectText.get(x).getBottom();
						float[] quadpoint_item = new float[8];
						// Rotation 0 flips the vertical axis against the page height: on an
						// 842-high page, a selection with top 100 and bottom 120 gives quad y
						// values 742 and 722. Each quad lists its corners as top-left, top-right,
						// bottom-left, bottom-right.
						if (ratote == 0)
						{
							left = pdfHeight - selectText.get(x).getTop();
							float right_temp = pdfHeight - selectText.get(x).getBottom();
							left = selectText.get(x).getLeft();
							top = pdfHeight - selectText.get(x).getTop();
							right = selectText.get(x).getRight();
							bottom = pdfHeight - selectText.get(x).getBottom();
							quadpoint_item[0] = left;
							quadpoint_item[1] = top;
							quadpoint_item[2] = right;
							quadpoint_item[3] = top;
							quadpoint_item[4] = left;
							quadpoint_item[5] = bottom;
							quadpoint_item[6] = right;
							quadpoint_item[7] = bottom;
						}
						else if (ratote == 90)
						{
							// Rotation 90 swaps the axes without mirroring: top and bottom become
							// x, left and right become y.
							quadpoint_item[0] = top;
							quadpoint_item[1] = left;
							quadpoint_item[2] = top;
							quadpoint_item[3] = right;
							quadpoint_item[4] = bottom;
							quadpoint_item[5] = left;
							quadpoint_item[6] = bottom;
							quadpoint_item[7] = right;
						}
						else if (ratote == 180)
						{
							// Rotation 180 mirrors x against the page width and keeps y as given.
							quadpoint_item[0] = pdfWidth - left;
							quadpoint_item[1] = top;
							quadpoint_item[2] = pdfWidth - right;
							quadpoint_item[3] = top;
							quadpoint_item[4] = pdfWidth - left;
							quadpoint_item[5] = bottom;
							quadpoint_item[6] = pdfWidth - right;
							quadpoint_item[7] = bottom;
						}
						else if (ratote == 270)
						{
							// Rotation 270 swaps the axes and mirrors both: x comes from height
							// minus top or bottom, y from width minus left or right.
							quadpoint_item[0] = pdfHeight - top;
							quadpoint_item[1] = pdfWidth - left;
							quadpoint_item[2] = pdfHeight - top;
							quadpoint_item[3] = pdfWidth - right;
							quadpoint_item[4] = pdfHeight - bottom;
							quadpoint_item[5] = pdfWidth - left;
							quadpoint_item[6] = pdfHeight - bottom;
							quadpoint_item[7] = pdfWidth - right;
						}
						// Any other rotation appends a quad of eight zeros, since quadpoint_item
						// is never filled.
						quadpoint = mergeFloatArrays(quadpoint, quadpoint_item);
					}
					// The highlight colour is the app's text selection colour, each channel scaled
					// to 0..1: 0xFFFF8000 gives r 1.0, g about 0.502 and b 0.
					int highLightColor = AppSettings.current().getSelectTextColor();
					float r = Color.red(highLightColor) / 255f;
					float g = Color.green(highLightColor) / 255f;
					float b = Color.blue(highLightColor) / 255f;
					MuPdfDocument.insertQuadpoints(this.documentHandle, pageNo, pageHandle, author, addJsonOfPostil, null, null, quadpoint, r, g, b);
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 插入矩形批注
	 * 
	 * @param pageNo
	 *        批注插入的页码。
	 * @param x
	 *        批注的x坐标。
	 * @param y
	 *        批注的y坐标。
	 * @param x1
	 *        批注的x1坐标。
	 * @param y1
	 *        批注的y1坐标。
	 * @param author
	 *        作者。
	 * @return 如果插入批注成功则返回0，失败则返回-1。
	 */
	public int insertRectByPos(int pageNo, float x, float y, float x1, float y1, String author)
	{
		int result = -1;
		try
		{
			// The JSON type is Square; the corners are (x, y) and (x1, y1).
			String addJsonOfPostil = annotInfo2Json("Square", author, "", null);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					MuPdfDocument.insertRectByPos(this.documentHandle, pageNo, pageHandle, x, y, x1, y1, author, addJsonOfPostil, null);
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 获取Base64文本表
	 * 
	 * @return
	 */
	public String getKGBase64()
	{
		// Returns the same table as base64AlphabetLeadingPad; used to decode and encode seal base
		// info.
		return "=ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	}

	/**
	 * 局部文档摘要算法．
	 */
	private final static String base64AlphabetLeadingPad = "=ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	/**
	 * Table used by the SM2 signature methods to encode the key serial string.
	 */
	private final static String base64AlphabetTrailingPad = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	/**
	 * Table used for seal icons and for the encrypted seal XML.
	 */
	private final static String base64SealAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@*-";
	/**
	 * Used below as a charset name, digest algorithm name, base64 table and key source in the
	 * hashing and seal code.
	 */
	private final static String blankTextFirst = "";
	private final static String blankTextSecond = "";
	/**
	 * Indexed by the absolute version: the starting value of the space flag when hashing an array
	 * or dictionary.
	 */
	private final static boolean[] backSpaceByVersion = { false, true, false };
	/**
	 * Maps a PDF object type code to a column of the two spacing tables below.
	 */
	private final static int[] typeToIndex = { };
	/**
	 * Rows by version, columns by typeToIndex: whether a space goes before an array element of
	 * that type.
	 */
	private final static boolean[][] spaceBeforeTable = { { true, true, true, true, true, true, true, true, true, true },

	{ true, true, true, false, false, true, true, true, true, true },

	{ true, true, true, false, false, true, false, false, false, true } };

	/**
	 * Rows by version, columns by typeToIndex: whether the next array element may be preceded by a
	 * space after one of this type.
	 */
	private final static boolean[][] spaceAfterTable = { { true, true, true, true, true, true, true, true, true, true },

	{ true, true, true, false, true, true, true, true, true, true },

	{ true, true, true, false, true, true, false, false, false, true } };

	private void hashPdfObject(PdfObject pdf, int version, boolean originalObject, KGMessageDigest md) throws IOException
	{
		// The sign of version is dropped before indexing the tables, so -2 and 2 pick the same
		// row.
		int ver = Math.abs(version);
		boolean backSpace = backSpaceByVersion[ver];
		byte[] bytefmt;
		// Writes a fixed text form of each PDF object into md, recursing through arrays,
		// dictionaries and streams, so equal objects feed equal bytes.
		switch (pdf.type())
		{
		case 1: // boolean
		{
			PdfBoolean objBool = (PdfBoolean) pdf;
			String tempString = objBool.booleanValue() ? "true" : "false";
			md.update(tempString.getBytes(blankTextFirst));
			break;
		}
		case 2: // number
		{
			PdfNumber objNum = (PdfNumber) pdf;
			String onstr = objNum.toString();
			// Trims trailing zeros but keeps at least one decimal: 1.500 becomes 1.5, 2.000
			// becomes 2.0, 3.250 becomes 3.25; numbers without a point use intValue.
			int index = onstr.indexOf('.');
			if (index != -1)
			{
				// 去掉小数末尾的0，至少保留一位小数
				index++;
				for (int i = onstr.length() - 1; i > index; i--)
				{
					if (onstr.charAt(i) != '0')
					{
						index = i;
						break;
					}
				}
				onstr = onstr.substring(0, index + 1);
			}
			else
			{
				onstr = String.valueOf(objNum.intValue());
			}
			md.update(onstr.getBytes(blankTextFirst));
			break;
		}
		case 3: // string
		{
			PdfString objStr = (PdfString) pdf;
			bytefmt = objStr.getBytes();
			// An empty string is written as <> and the method returns early.
			if (bytefmt.length <= 0)
			{
				bytefmt = (new String("<>")).getBytes(blankTextFirst);
				md.update(bytefmt);
				return;
			}
			// Hex-written strings are emitted as uppercase hex in angle brackets: bytes 0x0A and
			// 0xFF give <0AFF>.
			if (objStr.isHexWriting())
			{
				String st = "<" + (new String(Hex.encode(bytefmt))).toUpperCase() + ">";
				md.update(st.getBytes("ISO-8859-1"));
				break;
			}
			String st;
			st = objStr.toString();
			md.update(new byte[] {});
			for (int k = 0; k < st.length(); k++)
			{
				char cc = st.charAt(k);
				// Characters 8, 9, 10, 12, 13, '(', ')' and backslash take their own branches; the
				// backslash branch has no break and also runs default, which feeds the character
				// as one ISO-8859-1 byte.
				switch (cc)
				{
				case 8:
					md.update(new byte[] {});
					break;
				case 9:
					md.update(new byte[] {});
					break;
				case 10:
					md.update(new byte[] {});
					break;
				case 12:
					md.update(new byte[] {});
					break;
				case 13:
					md.update(new byte[] {});
					break;
				case 40:
					md.update(new byte[] {});
					break;
				case 41:
					md.update(new byte[] {});
					break;
				case 92:
					md.update(new byte[] {});
				default:
					md.update((new String(new char[]
					{ cc })).getBytes("ISO-8859-1"));
					break;
				}
			}
			md.update(new byte[] {});
			break;
		}
		case 4: // name
		{
			PdfName objName = (PdfName) pdf;
			boolean isStringUTF = objName.isStringUTF();
			String name = "";
			// Names that are not UTF strings get the leading slash added here.
			if (!isStringUTF)
			{
				android.util.Log.d("", "org string = " + objName.toString());
				name = "/" + objName.toString();
			}
			else
			{
				name = objName.toString();
			}
			android.util.Log.d("", "name = " + name);
			// Expands #xx escapes: text before each # is fed as is, then the two hex digits; 20
			// has its own branch and other pairs are fed as the decoded byte, so /A#42C feeds /A,
			// the byte 0x42, then C.
			while (true)
			{
				int n = name.indexOf('#');
				if (n == -1)
					break;
				String s = name.substring(0, n);
				md.update(s.getBytes("ISO-8859-1"));
				String hex = name.substring(n + 1, n + 3);
				if (hex.equalsIgnoreCase(""))
				{
					md.update(new byte[] {});
				}
				else if (hex.equals("20"))
				{
					md.update(new byte[] {});
				}
				else
				{
					byte[] decode = Hex.decode(hex);
					md.update(decode);
				}
				name = name.substring(n + 3);
			}
			md.update(name.getBytes("ISO-8859-1"));
			break;
		}
		case 5: // array
		{
			md.update("[".getBytes(blankTextFirst));
			PdfArray objArray = (PdfArray) pdf;
			ArrayList<PdfObject> objs = objArray.getArrayList();
			Iterator<PdfObject> iterator = objs.iterator();
			// Before each element a space is written only when the previous element allows one
			// after it and this element's type wants one before it; the first element uses the
			// version's starting flag.
			while (iterator.hasNext())
			{
				PdfObject object = iterator.next();
				boolean bool = spaceBeforeTable[ver][typeToIndex[object.type()]];
				if (bool && backSpace)
				{
					md.update(" ".getBytes(blankTextFirst));
				}
				backSpace = spaceAfterTable[ver][typeToIndex[object.type()]];
				hashPdfObject(object, version, originalObject, md);
			}
			md.update("]".getBytes(blankTextFirst));
			break;
		}
		case 6: // dictionary
		{
			md.update("<<".getBytes(blankTextFirst));
			PdfDictionary objDict = (PdfDictionary) pdf;
			// Each entry is written as key then value, in the dictionary's own iteration order.
			Set<Map.Entry<PdfName, PdfObject>> dictPdfNames = objDict.getKeyValSet();
			Iterator<Map.Entry<PdfName, PdfObject>> it = dictPdfNames.iterator();
			while (it.hasNext())
			{
				Map.Entry<PdfName, PdfObject> entry = it.next();
				PdfName n = entry.getKey();
				hashPdfObject(n, version, originalObject, md);
				PdfObject o = entry.getValue();
				if (spaceBeforeTable[ver][typeToIndex[o.type()]])
				{
					md.update(new byte[] {});
				}
				hashPdfObject(o, version, originalObject, md);
				// For version 0 only, a CRLF follows each entry after the first, since the flag
				// starts false for that version and becomes true after the first entry.
				if (backSpace && ver == 0)
				{
					md.update("\r\n".getBytes(blankTextFirst));
				}
				backSpace = true;
			}
			md.update(">>".getBytes(blankTextFirst));
			break;
		}
		case 7: // stream
		{
			PdfStream objStm = (PdfStream) pdf;
			// The stream's dictionary entries are copied into a plain dictionary and hashed first,
			// then the stream keyword, the raw bytes and endstream.
			PdfDictionary objStmDict = new PdfDictionary();
			objStmDict.merge(objStm);
			hashPdfObject(objStmDict, version, originalObject, md);
			md.update("stream\r\n".getBytes(blankTextFirst));
			md.update(objStm.getBytes());
			md.update("\r\nendstream".getBytes(blankTextFirst));
			break;
		}
		case 8: // null
			md.update("null".getBytes(blankTextFirst));
			break;
		case 10: // indirect reference
		{
			// References are written only when hashing original objects; page hashing passes
			// false, so they contribute nothing there.
			if (originalObject)
			{
				PdfIndirectReference objRef = (PdfIndirectReference) pdf;
				bytefmt = objRef.toString().getBytes(blankTextFirst);
				md.update(bytefmt);
			}
			break;
		}
		default:
			break;
		}
	}

	private String hashPageContent(long pageHandle, KGMessageDigest md)
	{
		try
		{
			android.util.Log.d("", "hashPageByIndex start");

			// Page content bytes come first: a single stream as is, or each item of a content
			// array in order.
			PdfObject contents = MuPdfDocument.getPageObjectContents(pageHandle);
			if (contents != null)
			{
				if (contents.isStream())
				{
					md.update(contents.getBytes());
				}
				else if (contents.isArray())
				{
					PdfArray array = (PdfArray) contents;
					for (int k = 0; k < array.size(); k++)
					{
						PdfObject item = array.getPdfObject(k);
						md.update(item.getBytes());
					}
				}
			}
			long[] annotHands = MuPdfDocument.getAllAnnotations(pageHandle);
			// Annotations are visited in reverse list order, and seal annotations are left out, so
			// inserting a seal leaves this page's digest unchanged.
			for (int j = annotHands.length - 1; j >= 0; j--)
			{
				String type = MuPdfDocument.getAnnotSubType(annotHands[j]);
				android.util.Log.d("", "annot index = " + j + ", annotSubType = " + type);
				if (!type.equals("GoldGrid:AddSeal"))
				{
					PdfObject obj = MuPdfDocument.getAnnotObjectContents(annotHands[j]);
					hashPdfObject(obj, 2, false, md);
				}
			}

			// Resource entries: arrays contribute each element and dictionaries each value (keys
			// are not hashed); other objects are skipped.
			ArrayList<PdfObject> resources = MuPdfDocument.getResObjectContents(pageHandle);
			for (int i = 0; i < resources.size(); i++)
			{
				PdfObject o = resources.get(i);
				android.util.Log.d("", "pdf object type = " + o.type());
				if (o.isArray())
				{
					PdfArray ar = (PdfArray) o;
					for (int k = 0; k < ar.size(); k++)
					{
						PdfObject objItem = ar.getPdfObject(k);
						hashPdfObject(objItem, 2, false, md);
					}
				}
				else if (o.isDictionary())
				{
					PdfDictionary dict = (PdfDictionary) o;
					Set<PdfName> dictPdfNames = dict.getKeys();
					Iterator<PdfName> dictIterator = dictPdfNames.iterator();
					while (dictIterator.hasNext())
					{
						PdfObject o1 = dict.get(dictIterator.next());
						hashPdfObject(o1, 2, false, md);
					}
				}
			}
		}
		catch (Exception e)
		{
			android.util.Log.d("", "has exception");
			e.printStackTrace();
			// Any exception gives null, which computeSealDigest turns into a failed seal digest.
			return null;
		}
		android.util.Log.d("", "hashPageByIndex end");
		KGBase64 base64 = new KGBase64();
		base64.setBase64Table(blankTextFirst);
		// The page digest is returned as base64 text so it can be joined into the document-level
		// text.
		return base64.encode(md.digest());
	}

	private byte[] computeSealDigest()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			KGMessageDigest md = new KGMessageDigest();
			// Builds, page by page, the page id followed by $, the page hash and CRLF, then
			// digests that whole text.
			for (int i = 0; i < muPdfDocument.getPageCount(); i++)
			{
				android.util.Log.d("", "page index: " + i);
				long pageHandle = getPageHandle(i);
				if (pageHandle == 0)
				{
					android.util.Log.d("", "page hanlde is null");
					// A page without a handle aborts the whole digest; the catch returns null.
					throw new Exception("seal failed because page handle is null");
				}
				String pageId = getOrCreatePageId(pageHandle);
				byte[] data = pageId.getBytes();
				android.util.Log.d("", "pageId = " + new String(data));
				baos.write(data);

				// The same KGMessageDigest instance serves every page hash and the final digest.
				String hash1 = hashPageContent(pageHandle, md);
				android.util.Log.d("", "hash1 = " + hash1);
				if (hash1 == null)
				{
					throw new Exception("seal failed because page hash is null");
				}
				baos.write(("$" + hash1 + "\r\n").getBytes(blankTextFirst));
			}
			md.update(baos.toByteArray());
			return md.digest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public String base64(byte[] src)
	{
		KGBase64 base64 = new KGBase64();
		base64.setBase64Table(blankTextFirst);
		return base64.encode(src);
	}

	public byte[] debase64(String strMD5)
	{
		KGBase64 base64 = new KGBase64();
		base64.setBase64Table(blankTextFirst);
		return base64.decode(strMD5);
	}

	public String getHash() throws IOException
	{
		// Base64 of the seal digest, or null when computing it failed or gave an empty result.
		byte[] hash = computeSealDigest();
		if (hash == null || hash.length <= 0)
			return null;
		return base64(hash);
	}

	private String getOrCreatePageId(long pageHandle)
	{
		String pageId = null;
		// Returns null when pageHandle is 0 or deriving an id throws.
		if (pageHandle != 0)
		{
			pageId = MuPdfDocument.getPageId(pageHandle);
			try
			{
				// Without a stored id, one is derived from a digest of the page object number,
				// base64-encoded and written back through setPageId, so later calls return the
				// same id.
				if (TextUtils.isEmpty(pageId))
				{
					String objectNum = MuPdfDocument.getPageObjectNum(pageHandle);
					MessageDigest md = MessageDigest.getInstance(blankTextFirst);
					md.update(objectNum.getBytes());
					pageId = base64(md.digest());
					MuPdfDocument.setPageId(documentHandle, pageHandle, pageId);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				pageId = null;
			}
		}
		return pageId;
	}

	public void verifyKGSignature(int pageNo, long annotHandle)
	{
		boolean result = false;
		try
		{
			// The document digest is computed fresh on every verification.
			String hash = getHash();
			android.util.Log.d("", "hash = " + hash);
			KGBase64 base64 = new KGBase64();
			base64.setBase64Table(getKGBase64());
			byte[] baseInfo = MuPdfDocument.getAnnotBaseInfo(annotHandle);
			// The seal's base info is decoded with the leading-pad table and read as UTF-16LE
			// text; the seal is valid when that text contains the current document hash.
			String baseinfo = new String(base64.decode(baseInfo), "UTF-16LE");
			android.util.Log.d("", "baseinfo = " + baseinfo);
			if (baseinfo != null && baseinfo.contains(hash))
			{
				result = true;
			}
			else
			{
				result = false;
			}

			long pageHandle = getPageHandle(pageNo);
			MuPdfDocument.setKGSignatureState(documentHandle, pageHandle, annotHandle, result);

			// Seals on any page that share this seal's batch id receive the same verdict.
			String batchId = MuPdfDocument.getAnnotBatchID(annotHandle);
			if (!TextUtils.isEmpty(batchId))
			{
				for (int i = 0; i < muPdfDocument.getPageCount(); i++)
				{
					android.util.Log.d("", "pageno:" + i);
					long _pageHandle = getPageHandle(i);
					long[] allAnnotations = MuPdfDocument.getAllAnnotationsBySubType(_pageHandle, "GoldGrid:AddSeal");
					for (int index = 0; index < allAnnotations.length; index++)
					{
						String id = MuPdfDocument.getAnnotBatchID(allAnnotations[index]);
						android.util.Log.d("", "verifyKGSignature id = " + id);
						if (!TextUtils.isEmpty(id) && id.equals(batchId) && annotHandle != allAnnotations[index])
						{
							MuPdfDocument.setKGSignatureState(documentHandle, _pageHandle, allAnnotations[index], result);
						}
					}
				}
			}

			// The parsed base info reaches the listener only for a valid seal; otherwise the map
			// is null.
			if (viewerActivity.verifyKGSignatureCompleteListener != null)
			{
				Map<String, String> map = null;
				if (result)
					map = parseBaseInfo(baseinfo);
				viewerActivity.verifyKGSignatureCompleteListener.onResult(result, map);
			}
			// Only a failed check triggers a re-render: the whole document for a batch, otherwise
			// just this page.
			if (!result)
			{
				if (!TextUtils.isEmpty(batchId))
				{
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).process().release();
				}
				else
				{
					EventPool.newEventReset(viewerController.getDocumentController(), null, true).processPage(pageNo).release();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getKeySN(long annotHandle)
	{
		String keysn = null;
		String subType = MuPdfDocument.getAnnotSubType(annotHandle);
		// Returns null for non-seal annotations, when the base info has no KeySerial line, or when
		// decoding throws.
		if ("GoldGrid:AddSeal".equals(subType))
		{
			try
			{
				KGBase64 base64 = new KGBase64();
				base64.setBase64Table(getKGBase64());
				byte[] baseInfo = MuPdfDocument.getAnnotBaseInfo(annotHandle);
				String baseinfo = new String(base64.decode(baseInfo), "UTF-16LE");
				Map<String, String> map = parseBaseInfo(baseinfo);
				if (map.containsKey("KeySerial"))
					keysn = map.get("KeySerial");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return keysn;
	}

	private Map<String, String> parseBaseInfo(String baseinfos)
	{
		Map<String, String> result = new HashMap<String, String>();
		// Splits on CRLF and cuts each line at its first '=', so a=b=c maps a to b=c; lines
		// without '=' are dropped and repeated keys keep the last value.
		String[] infos = baseinfos.split("\r\n");
		for (String info : infos)
		{
			int index = info.indexOf("=");
			if (index != -1)
				result.put(info.substring(0, index), info.substring(index + 1));
		}
		return result;
	}

	private String encodeBaseInfo(Map<String, String> infos)
	{
		// Inverse of parseBaseInfo: key=value lines each ending in CRLF, in the map's key order,
		// encoded as UTF-16LE and then base64 with the seal base-info table; null on IOException.
		String baseinfo = null;

		KGBase64 base64 = new KGBase64();
		base64.setBase64Table(getKGBase64());

		try
		{
			StringBuilder sb = new StringBuilder();
			Set<String> keys = infos.keySet();
			for (String key : keys)
			{
				sb.append(key + "=" + infos.get(key)).append("\r\n");
			}
			baseinfo = base64.encode(sb.toString().getBytes("UTF-16LE"));
			android.util.Log.d("", "baseInfo1: " + baseinfo);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return baseinfo;
	}

	public String getSealInfo()
	{
		return encryptSealInfo();
	}

	private String encryptSealInfo()
	{
		// Builds the seal XML, encrypts it with RC4 using the key bytes from blankTextFirst, and
		// base64-encodes the result with the seal alphabet.
		byte[] key = blankTextFirst.getBytes();
		byte[] temp = createSealInfoXml().getBytes();

		RC4Engine engine = new RC4Engine();
		KeyParameter params = new KeyParameter(key);
		engine.init(true, params);
		byte[] cipher = new byte[temp.length];
		// RC4 is a stream cipher, so the ciphertext has exactly as many bytes as the XML.
		engine.processBytes(temp, 0, temp.length, cipher, 0);
		engine.reset();
		KGBase64 base64 = new KGBase64();
		base64.setBase64Table(base64SealAlphabet);
		String encryStr = base64.encode(cipher);
		// Clearing the activity's list after encoding means a second call reports only seals
		// inserted since the first.
		viewerActivity.getSealInfos().clear();
		return encryStr;
	}

	private String createSealInfoXml()
	{
		String xmlFile = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		try
		{
			// One Item per seal info, holding page, box and batch id, then optional elements
			// written only when their value is set.
			xmlSerializer.setOutput(baos, "UTF-8");
			xmlSerializer.startDocument(null, Boolean.valueOf(true));
			xmlSerializer.startTag(null, "Signature");
			android.util.Log.d("", "startTag:Signature");
			android.util.Log.d("", "sealInfos size " + viewerActivity.getSealInfos().size());
			for (int i = 0; i < viewerActivity.getSealInfos().size(); i++)
			{
				xmlSerializer.startTag(null, "Item");
				KGSealInfo info = viewerActivity.getSealInfos().get(i);
				xmlSerializer.startTag(null, "page");
				xmlSerializer.text(String.valueOf(info.getPageno()));
				xmlSerializer.endTag(null, "page");

				xmlSerializer.startTag(null, "left");
				xmlSerializer.text(String.valueOf(info.getLeft()));
				android.util.Log.d("", "createInfoXml left = " + info.getLeft());
				xmlSerializer.endTag(null, "left");

				xmlSerializer.startTag(null, "top");
				xmlSerializer.text(String.valueOf(info.getTop()));
				android.util.Log.d("", "createInfoXml top = " + info.getTop());
				xmlSerializer.endTag(null, "top");

				xmlSerializer.startTag(null, "right");
				xmlSerializer.text(String.valueOf(info.getRight()));
				android.util.Log.d("", "createInfoXml right = " + info.getRight());
				xmlSerializer.endTag(null, "right");

				xmlSerializer.startTag(null, "bottom");
				xmlSerializer.text(String.valueOf(info.getBottom()));
				android.util.Log.d("", "createInfoXml bottom = " + info.getBottom());
				xmlSerializer.endTag(null, "bottom");

				xmlSerializer.startTag(null, "BatchID");
				xmlSerializer.text(info.getBatchID());
				xmlSerializer.endTag(null, "BatchID");

				// height and width are omitted when 0; setSealInfo only sets them on the first
				// info recorded for a batch id.
				if (info != null && info.getHeight() != 0)
				{
					xmlSerializer.startTag(null, "height");
					xmlSerializer.text(String.valueOf(info.getHeight()));
					xmlSerializer.endTag(null, "height");
				}
				if (info != null && info.getWidth() != 0)
				{
					xmlSerializer.startTag(null, "width");
					xmlSerializer.text(String.valueOf(info.getWidth()));
					xmlSerializer.endTag(null, "width");
				}
				// The page id list and the fixed proVersion and SealSource values are written
				// together, only when a page id string is present.
				if (info != null && info.getPageID() != null)
				{
					xmlSerializer.startTag(null, "PageID");
					xmlSerializer.text(info.getPageID());
					xmlSerializer.endTag(null, "PageID");

					xmlSerializer.startTag(null, "proVersion");
					xmlSerializer.text("10");
					xmlSerializer.endTag(null, "proVersion");

					xmlSerializer.startTag(null, "SealSource");
					xmlSerializer.text("2");
					xmlSerializer.endTag(null, "SealSource");
				}

				if (info != null && info.getBaseInfo() != null)
				{
					xmlSerializer.startTag(null, "BaseInfo");
					xmlSerializer.text(info.getBaseInfo());
					xmlSerializer.endTag(null, "BaseInfo");
				}
				if (info != null && info.getIcon() != null)
				{
					xmlSerializer.startTag(null, "icon2018");
					xmlSerializer.text(info.getIcon());
					xmlSerializer.endTag(null, "icon2018");

				}
				if (info != null && info.getCertContext() != null)
				{
					xmlSerializer.startTag(null, "certContext");
					android.util.Log.d("", "certContext");
					xmlSerializer.text(info.getCertContext());
					xmlSerializer.endTag(null, "certContext");
				}
				if (info != null && info.getCertMsg() != null)
				{
					xmlSerializer.startTag(null, "certSignMsg");
					android.util.Log.d("", "certSignMsg");
					xmlSerializer.text(info.getCertMsg());
					xmlSerializer.endTag(null, "certSignMsg");
				}
				xmlSerializer.endTag(null, "Item");
			}
			android.util.Log.d("", "endTag:Signature");
			xmlSerializer.endTag(null, "Signature");
			xmlSerializer.endDocument();
			xmlSerializer.flush();

			// The XML is also written to info.xml under FILEDIR_PATH before being returned; a
			// failure anywhere returns null.
			writeStringToFile(baos.toString(), FILEDIR_PATH + "/info.xml");
			xmlFile = baos.toString();
		}
		catch (Exception e)
		{
			android.util.Log.e("", "error occurred while creating xml file : " + e.toString());
		}
		return xmlFile;
	}

	private void writeStringToFile(String xml, String path)
	{
		try
		{
			// Replaces any existing file, then copies the string's platform-default bytes in 8 KB
			// chunks; errors are printed and swallowed.
			File file = new File(path);
			if (file.exists())
				file.delete();
			file.createNewFile();
			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count = 0;
			// 开始读取数据
			while ((count = bais.read(buffer, 0, 8192)) != -1)
			{
				fos.write(buffer, 0, count);
			}
			fos.close();
			bais.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private String getAllPageIds()
	{
		String result = null;
		// Joins every page's id, each followed by ^, so two pages give id0^id1^; a missing id
		// appears as the text null. Returns null when no document is loaded.
		if (muPdfDocument != null)
		{
			StringBuilder sb = new StringBuilder();
			int pageCount = muPdfDocument.getPageCount();
			for (int i = 0; i < pageCount; i++)
			{
				MuPdfPage page = muPdfDocument.getPage(i);
				synchronized (page)
				{
					long pageHandle = page.getPageHandle();
					String pageId = getOrCreatePageId(pageHandle);
					sb.append(pageId);
					sb.append("^");
				}
			}
			result = sb.toString();
		}
		return result;
	}

	private void setSealInfo(int pageNo, float x, float y, float w, float h, String filePath, byte[] certData, byte[] SM2Sign, String baseInfo, String batchId)
	{
		// pageNo is 0-based and stored 1-based; the caller has already flipped the top coordinate
		// against the page height.
		android.util.Log.d("", "setSealInfo pageNo = " + pageNo);
		android.util.Log.d("", "setSealInfo  x = " + x + "" + y + "" + w + "" + h);
		KGSealInfo info = new KGSealInfo();
		info.setLeft(x);
		info.setTop(y);
		info.setRight(x + w);
		info.setBottom(y + h);
		info.setPageno(pageNo + 1);
		info.setBatchID(batchId);
		// echo marks a batch id that is already recorded; such infos keep only the page, box and
		// batch id.
		boolean echo = false;
		for (int i = 0; i < viewerActivity.getSealInfos().size(); i++)
		{
			// An empty batch id is never treated as a repeat, so each such seal gets full details.
			if (TextUtils.isEmpty(batchId))
				break;
			else
			{
				if (batchId.equals(viewerActivity.getSealInfos().get(i).getBatchID()))
				{
					echo = true;
					break;
				}
			}
		}
		if (!echo)
		{
			info.setWidth((int) w);
			info.setHeight((int) h);
			info.setBaseInfo(baseInfo);
			info.setPageID(getAllPageIds());
			KGBase64 base64 = new KGBase64();
			if (certData != null)
			{
				info.setCertContext(base64.encode(certData));
			}
			if (SM2Sign != null)
			{
				info.setCertMsg(base64.encode(SM2Sign));
			}
			// The seal image is reloaded from filePath and encoded as the icon with the seal
			// alphabet; certificate and SM2 data are encoded earlier, before any table is set.
			Bitmap bitmap = BitmapUtil.loadBitmapFromSDCard(filePath);
			byte[] imageData = BitmapUtil.bitampToByteArray(bitmap);
			base64.setBase64Table(base64SealAlphabet);
			info.setIcon(base64.encode(imageData));
		}
		// The info is handed to the activity on every call, repeats of a batch included.
		viewerActivity.setSealInfo(info);
		int size = viewerActivity.getSealInfos().size();
		android.util.Log.d("", "create info success:" + size);
	}

	/**
	 * 按关键字插入签章, id作为批量批注的标识
	 * 
	 * @param imagePath
	 *        签章路径
	 * @param text
	 *        印章位置关键字
	 * @param pageNoStart
	 *        起始页码
	 * @param pageNoEnd
	 *        结束页码
	 * @param w
	 *        签章宽度
	 * @param h
	 *        签章高度
	 * @param author
	 *        作者
	 * @param info
	 *        签章基本信息
	 * @param certData
	 *        证书
	 * @param SM2Sign
	 *        SM2签名信息
	 * @param id
	 *        批量批注的id标识
	 * @return
	 */
	public int insertKGSignatureByTextBat(String imagePath, String text, int pageNoStart, int pageNoEnd, float w, float h, String author, Map<String, String> info, byte[] certData, byte[] SM2Sign,
										  String id)
	{
		int result = -1;
		try
		{
			File imageFile = new File(imagePath);
			// Base info is encoded once and shared by every seal placed in this call.
			String signMessage = encodeBaseInfo(info);
			String addJsonOfstamp = annotInfo2Json("GoldGrid:AddSeal", author, imageFile.getName(), null);
			if (muPdfDocument != null)
			{
				// pageNoStart and pageNoEnd are 1-based and inclusive; pages without a hit are
				// skipped, and the result is 0 even when nothing matched.
				for (int i = pageNoStart - 1; i < pageNoEnd; i++)
				{
					MuPdfPage page = muPdfDocument.getPage(i);
					RectF bounds = getPageBounds(i);
					synchronized (page)
					{
						long pageHandle = page.getPageHandle();
						if (pageHandle != 0)
						{
							List<RectF> str = page.searchText1(text);
							if (str == null || str.isEmpty())
							{
								continue;
							}
							for (int j = 0; j < str.size(); j++)
							{
								float l = str.get(j).left;
								float r = str.get(j).right;
								float t = str.get(j).top;
								float b = str.get(j).bottom;
								float centerX = (r + l) / 2;
								float centerY = (b + t) / 2;
								float left = 0;
								float top = 0;
								// Centres the seal on each hit: a hit from x 100 to 200 and y 300
								// to 340 has centre (150, 320), so an 80 by 60 seal gets left 110
								// and top 290.
								if (w / 2 <= centerX)
									left = centerX - w / 2;
								if (h / 2 <= centerY)
									top = centerY - h / 2;

								android.util.Log.d("", "insertKGSignatureByTextBat::x = " + left + "" + top + ", centerX = " + centerX + ", centerY = " + centerY);
								MuPdfDocument.insertKGSignatureByPos(this.documentHandle, i, pageHandle, left, top, w, h, imagePath, imageFile.getName(), author, addJsonOfstamp, signMessage,
										certData, SM2Sign, id);
								// The seal record stores top flipped against the page height: on
								// an 842-high page, top 290 with h 60 is recorded as 492.
								setSealInfo(i, left, bounds.height() - top - h, w, h, imagePath, certData, SM2Sign, signMessage, id);

							}
						}
						else
						{
							android.util.Log.d("", "insertKGSignatureByTextBat pageHandle is null");

						}
					}
				}
				result = 0;
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	/**
	 * 在多页的同一位置插入签章, id作为批量批注的标识
	 * 
	 * @param imagePath
	 *        签章路径
	 * @param pageStart
	 *        起始页码
	 * @param pageEnd
	 *        结束页码
	 * @param rect
	 *        签章位置
	 * @param author
	 *        作者
	 * @param info
	 *        签章基本信息
	 * @param certData
	 *        证书
	 * @param SM2Sign
	 *        SM2签名信息
	 * @param id
	 *        批量批注的id标识
	 * @return
	 */
	public int insertKGSignatureByPosBatNew(String imagePath, int pageStart, int pageEnd, RectF rect, String author, Map<String, String> info, byte[] certData, byte[] SM2Sign, String id)
	{
		android.util.Log.d("", "insertKGSignatureByPosBatNew");
		int result = -1;
		try
		{
			File imageFile = new File(imagePath);
			String signMessage = encodeBaseInfo(info);
			String addJsonOfstamp = annotInfo2Json("GoldGrid:AddSeal", author, imageFile.getName(), null);
			if (muPdfDocument != null)
			{
				// Arrays are sized for the inclusive 1-based range and indexed by i + 1 -
				// pageStart: pages 2 to 4 use indexes 0 to 2.
				long pageHandle[] = new long[pageEnd - pageStart + 1];
				for (int i = pageStart - 1; i < pageEnd; i++)
				{
					android.util.Log.d("", "insertKGSignatureByPosBatNew:: index = " + i);
					pageHandle[i + 1 - pageStart] = getPageHandle(i);
					RectF bounds = getPageBounds(i);
					// One seal info per page, each with the same rectangle and its top flipped
					// against that page's height.
					setSealInfo(i, rect.left, bounds.height() - rect.top - rect.height(), rect.width(), rect.height(), imagePath, certData, SM2Sign, signMessage, id);
				}
				// One native call places the seal on every page of the range with the same
				// rectangle.
				MuPdfDocument.insertKGSignatureByPosBatNew(this.documentHandle, pageStart, pageEnd, pageHandle, rect.left, rect.top, rect.width(), rect.height(), imagePath, imageFile.getName(),
						author, addJsonOfstamp, signMessage, certData, SM2Sign, id);
				result = 0;
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * 插入签章, id作为批量批注的标识 针对骑缝章批量插入
	 * 
	 * @param imagePath
	 *        签章路径
	 * @param pageStart
	 *        起始页码
	 * @param pageEnd
	 *        结束页码
	 * @param rect
	 *        每页的签章位置
	 * @param author
	 *        作者
	 * @param info
	 *        签章基本信息
	 * @param certData
	 *        证书
	 * @param SM2Sign
	 *        SM2签名信息
	 * @param id
	 *        批量批注的id标识
	 * @return
	 */
	public int insertKGSignatureByPosBat(String imagePath, int pageStart, int pageEnd, RectF[] rect, String author, Map<String, String> info, byte[] certData, byte[] SM2Sign, String id)
	{
		int result = -1;
		try
		{
			File imageFile = new File(imagePath);
			String signMessage = encodeBaseInfo(info);
			String addJsonOfstamp = annotInfo2Json("GoldGrid:AddSeal", author, imageFile.getName(), null);
			if (muPdfDocument != null)
			{
				// rect holds one rectangle per page of the range, read at the same index as the
				// arrays.
				long pageHandle[] = new long[pageEnd - pageStart + 1];
				float[] boundx = new float[pageEnd - pageStart + 1];
				float[] boundy = new float[pageEnd - pageStart + 1];
				float[] boundw = new float[pageEnd - pageStart + 1];
				float[] boundh = new float[pageEnd - pageStart + 1];
				for (int i = pageStart - 1; i < pageEnd; i++)
				{
					long _pageHandle = getPageHandle(i);
					android.util.Log.d("", "insertKGSignatureByPosBat::pageHandle = " + _pageHandle);
					// Pages without a handle keep 0 in every array and get no seal info, but are
					// still part of the native call's range.
					if (_pageHandle != 0)
					{

						RectF boundRect = rect[i + 1 - pageStart];
						boundx[i + 1 - pageStart] = boundRect.left;
						boundy[i + 1 - pageStart] = boundRect.top;
						boundw[i + 1 - pageStart] = boundRect.width();
						boundh[i + 1 - pageStart] = boundRect.height();
						pageHandle[i + 1 - pageStart] = _pageHandle;

						RectF bounds = getPageBounds(i);
						setSealInfo(i, boundRect.left, bounds.height() - boundRect.top - boundRect.height(), boundRect.width(), boundRect.height(), imagePath, certData, SM2Sign, signMessage, id);

					}
				}
				// The per-page positions and sizes go to the native batch insert as parallel
				// arrays.
				MuPdfDocument.insertKGSignatureByPosBat(this.documentHandle, pageStart, pageEnd, pageHandle, boundx, boundy, boundw, boundh, imagePath, imageFile.getName(), author, addJsonOfstamp,
						signMessage, certData, SM2Sign, id);
				result = 0;
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * 插入签章, id作为批量批注的标识
	 * 
	 * @param imagePath
	 *        签章路径
	 * @param pageNo
	 *        签章位置页码
	 * @param x
	 *        签章位置BOX左下角x坐标
	 * @param y
	 *        签章位置BOX左下角y坐标
	 * @param w
	 *        签章宽度
	 * @param h
	 *        签章高度
	 * @param author
	 *        作者
	 * @param info
	 *        签章基本信息
	 * @param certData
	 *        证书
	 * @param SM2Sign
	 *        SM2签名信息
	 * @param id
	 *        批量批注的id标识
	 * @return
	 */
	public int insertKGSignatureByPos(String imagePath, int pageNo, float x, float y, float w, float h, String author, Map<String, String> info, byte[] certData, byte[] SM2Sign, String id)
	{
		int result = -1;
		try
		{
			File imageFile = new File(imagePath);
			String signMessage = encodeBaseInfo(info);
			String addJsonOfstamp = annotInfo2Json("GoldGrid:AddSeal", author, imageFile.getName(), null);
			if (muPdfDocument != null)
			{
				long pageHandle = getPageHandle(pageNo);
				if (pageHandle != 0)
				{
					MuPdfDocument.insertKGSignatureByPos(this.documentHandle, pageNo, pageHandle, x, y, w, h, imagePath, imageFile.getName(), author, addJsonOfstamp, signMessage, certData, SM2Sign,
							id);
					// The stored seal info flips y against the page height: on an 842-high page, y
					// 100 with h 60 is recorded as 682.
					setSealInfo(pageNo, x, getPageBounds(pageNo).height() - y - h, w, h, imagePath, certData, SM2Sign, signMessage, id);
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}
		return result;
	}

	public boolean isLastKGSignature(long curannotHandle)
	{
		// True unless another seal annotation on any page has a higher object number than this
		// one; pages without a handle are skipped.
		boolean result = true;
		int curNum = MuPdfDocument.getAnnotObjNum(curannotHandle);
		for (int i = 0; i < muPdfDocument.getPageCount(); i++)
		{
			long pageHandle = getPageHandle(i);
			if (pageHandle == 0)
				continue;
			long[] annotHandles = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, "GoldGrid:AddSeal");
			for (int j = 0; j < annotHandles.length; j++)
			{
				if (curannotHandle != annotHandles[j])
				{
					int num = MuPdfDocument.getAnnotObjNum(annotHandles[j]);
					android.util.Log.d("", "obj num = " + num);
					if (curNum < num)
					{
						result = false;
						return result;
					}
				}
			}
		}
		return result;
	}

	public boolean deleteKGSignature(String keysn)
	{
		boolean flag = false;
		// A null key serial deletes nothing and returns false.
		if (keysn == null)
		{
			flag = false;
			return flag;
		}
		else
		{
			// Deletes every seal annotation whose key serial equals keysn and whose seal source is
			// non-empty; returns true for any non-null keysn, whether or not anything was deleted.
			for (int i = 0; i < muPdfDocument.getPageCount(); i++)
			{
				long pageHandle = getPageHandle(i);
				if (pageHandle == 0)
					continue;
				long[] annotHandles = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, "GoldGrid:AddSeal");
				for (int j = 0; j < annotHandles.length; j++)
				{
					String curkeysn = getKeySN(annotHandles[j]);
					String source = MuPdfDocument.getSealSource(annotHandles[j]);
					if (!TextUtils.isEmpty(source))
					{
						if (keysn.equals(curkeysn))
						{
							deleteOneSignature(annotHandles[j]);
						}
					}
				}
			}
			flag = true;
		}
		return flag;
	}

	public boolean deleteKGSignature(long curannotHandle, String keysn)
	{
		boolean flag = false;
		if (keysn == null)
		{
			flag = false;
			return flag;
		}
		else
		{
			int result = -1;
			// With a batch id, matching seals of that batch on all pages are removed; otherwise
			// only curannotHandle is checked.
			String batchId = MuPdfDocument.getAnnotBatchID(curannotHandle);
			android.util.Log.d("", "batchId = " + batchId);
			if (!TextUtils.isEmpty(batchId))
			{
				for (int i = 0; i < muPdfDocument.getPageCount(); i++)
				{
					long pageHandle = getPageHandle(i);
					if (pageHandle == 0)
						continue;
					long[] annotHandles = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, "GoldGrid:AddSeal");
					for (int j = 0; j < annotHandles.length; j++)
					{
						String curBatchId = MuPdfDocument.getAnnotBatchID(annotHandles[j]);
						android.util.Log.d("", "" + curBatchId);
						if (!TextUtils.isEmpty(curBatchId))
						{
							if (curBatchId.equals(batchId))
							{
								String curkeysn = getKeySN(annotHandles[j]);
								String source = MuPdfDocument.getSealSource(annotHandles[j]);
								if (!TextUtils.isEmpty(source))
								{
									if (keysn.equals(curkeysn))
									{
										result = deleteOneSignature(annotHandles[j]);
									}
								}
							}
						}
					}
				}
			}
			else
			{
				String curkeysn = getKeySN(curannotHandle);
				String source = MuPdfDocument.getSealSource(curannotHandle);
				if (!TextUtils.isEmpty(source))
				{
					if (keysn.equals(curkeysn))
					{
						result = deleteOneSignature(curannotHandle);
					}
				}
			}
			// True only when the last attempted deletion returned 0, and false when nothing
			// matched.
			if (result == 0)
				flag = true;
		}
		return flag;
	}

}
