package com.almetix.iapppdf.core;

import com.almetix.iapppdf.common.cache.CacheManager;

/**
 * 视图事件：重置（丢弃页面位图后重绘）、滚动到页。
 */
public class EventPool {

	public static Event newEventReset(AbstractViewController ctrl, Object reason, boolean clearPages) {
		return new Event(ctrl, clearPages, -1);
	}

	public static Event newEventScrollTo(AbstractViewController ctrl, int pageNo) {
		return new Event(ctrl, false, pageNo);
	}

	public static class Event {
		private final AbstractViewController ctrl;
		private final boolean clearPages;
		private final int scrollTo;

		Event(AbstractViewController ctrl, boolean clearPages, int scrollTo) {
			this.ctrl = ctrl;
			this.clearPages = clearPages;
			this.scrollTo = scrollTo;
		}

		public Event process() {
			if (clearPages) {
				CacheManager.clear();
			}
			if (scrollTo >= 0) {
				ctrl.getBase().jumpToPage(scrollTo, 0, 0, false);
			}
			ctrl.redraw();
			return this;
		}

		/** 只重绘一页（页码从 1 起，0 也按第一页） */
		public Event processPage(int pageNo) {
			CacheManager.remove(Math.max(0, pageNo - 1));
			CacheManager.remove(pageNo);
			ctrl.redraw();
			return this;
		}

		public void release() {
		}
	}
}
