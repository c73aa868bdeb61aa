package com.almetix.iapppdf.droids.mupdf.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 页面：尺寸、旋转、渲染与文字。创建时登记到 IAppPDFActivity 的页面句柄、尺寸与旋转表（页码从 1 起）。
 */
public class MuPdfPage {
	private final long docHandle;
	private final long pageHandle;
	private final int pageNo;
	private final RectF bounds;
	private final int rotate;

	private MuPdfPage(long docHandle, int pageNo) {
		this.docHandle = docHandle;
		this.pageNo = pageNo;
		this.pageHandle = open(docHandle, pageNo);
		float[] size = getSize(pageHandle);
		this.bounds = new RectF(0, 0, size[0], size[1]);
		this.rotate = getRotate(pageHandle);
	}

	private static native long open(long docHandle, int pageNo);

	/** {宽, 高}（页面点） */
	private static native float[] getSize(long pageHandle);

	private static native int getRotate(long pageHandle);

	/** region（页面比例 0..1）渲染成 width x height 的 ARGB 像素 */
	private static native int[] render(long pageHandle, int width, int height, float[] region);

	/** 每个文字一项：{code, left, top, right, bottom}（页面点，左上为原点） */
	private static native float[][] getText(long pageHandle);

	static MuPdfPage createPage(long docHandle, int pageNo) {
		MuPdfPage page = new MuPdfPage(docHandle, pageNo);
		synchronized (MuPdfPage.class) {
			if (IAppPDFActivity.docHandles != null) {
				if (!IAppPDFActivity.docHandles.containsKey(docHandle)) {
					IAppPDFActivity.docHandles.put(docHandle, new HashMap<Integer, Long>());
					IAppPDFActivity.docBounds.put(docHandle, new HashMap<Integer, RectF>());
					IAppPDFActivity.docRatotes.put(docHandle, new HashMap<Integer, Integer>());
				}
				IAppPDFActivity.docHandles.get(docHandle).put(pageNo + 1, page.pageHandle);
				IAppPDFActivity.docBounds.get(docHandle).put(pageNo + 1, page.bounds);
				IAppPDFActivity.docRatotes.get(docHandle).put(pageNo + 1, page.rotate);
				IAppPDFActivity.pageBounds.put(pageNo + 1, page.bounds);
				IAppPDFActivity.pageRatotes.put(pageNo + 1, page.rotate);
			}
		}
		return page;
	}

	/** 释放页面句柄 */
	public static native void free(long docHandle, long pageHandle);

	public long getPageHandle() {
		return pageHandle;
	}

	public RectF getBounds() {
		return new RectF(bounds);
	}

	public int getWidth() {
		return (int) bounds.width();
	}

	public int getHeight() {
		return (int) bounds.height();
	}

	public int getRatote() {
		return rotate;
	}

	/** 渲染页面的 region 部分（页面比例 0..1）到 width x height 的位图 */
	public ByteBufferBitmap renderBitmap(ViewState viewState, int width, int height, RectF region) {
		try {
			int[] pixels = render(pageHandle, width, height, new float[]{region.left, region.top, region.right, region.bottom});
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return new ByteBufferBitmap(bitmap);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 页面上的全部文字，坐标为页面点（左上为原点） */
	public LinkedList<PageText> getPageAllText() {
		LinkedList<PageText> list = new LinkedList<PageText>();
		try {
			int i = 0;
			for (float[] c : getText(pageHandle)) {
				PageText t = new PageText(c[1], c[2], c[3], c[4], (char) c[0]);
				t.setIndex(i++);
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 查找文字，返回每处的矩形（页面点，左上为原点） */
	public List<RectF> searchText1(String text) {
		List<RectF> result = new ArrayList<RectF>();
		if (text == null || text.length() == 0) {
			return result;
		}
		List<PageText> chars = getPageAllText();
		StringBuilder sb = new StringBuilder();
		for (PageText t : chars) {
			sb.append((char) t.code);
		}
		int from = 0;
		int at;
		while ((at = sb.indexOf(text, from)) >= 0) {
			RectF r = new RectF(chars.get(at).getCodeRectF());
			for (int k = at + 1; k < at + text.length(); k++) {
				r.union(chars.get(k).getCodeRectF());
			}
			result.add(r);
			from = at + text.length();
		}
		return result;
	}
}
