package com.almetix.iapppdf.emdev.ui;

import android.app.Activity;
import android.os.Bundle;

import com.almetix.iapppdf.ui.viewer.IActivityController;

/**
 * Activity 基类：生命周期转到 on*Impl，控制器由 createController() 创建；
 * onPostCreate 之后按 Intent 的数据打开文档。
 */
public abstract class AbstractActionActivity<A extends Activity, C extends IActivityController> extends Activity {
	private final boolean shouldBeTaskRoot;
	private final int[] menuActions;
	private C controller;

	protected AbstractActionActivity(boolean shouldBeTaskRoot, int... menuActions) {
		this.shouldBeTaskRoot = shouldBeTaskRoot;
		this.menuActions = menuActions;
	}

	public final C getController() {
		if (controller == null) {
			controller = createController();
		}
		return controller;
	}

	protected abstract C createController();

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (shouldBeTaskRoot && !isTaskRoot()) {
			finish();
			return;
		}
		getController();
		onCreateImpl(savedInstanceState);
	}

	protected void onCreateImpl(Bundle savedInstanceState) {
	}

	@Override
	protected final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		onPostCreateImpl(savedInstanceState);
		if (getIntent().getData() != null) {
			getController().afterCreate(this, getIntent().getData());
			getController().startDecoding("");
		}
	}

	protected void onPostCreateImpl(Bundle savedInstanceState) {
	}

	@Override
	protected final void onStart() {
		super.onStart();
		onStartImpl();
	}

	protected void onStartImpl() {
	}

	@Override
	protected final void onResume() {
		super.onResume();
		onResumeImpl();
	}

	protected void onResumeImpl() {
	}

	@Override
	protected final void onPause() {
		super.onPause();
		onPauseImpl(isFinishing());
	}

	protected void onPauseImpl(boolean shouldFinishLater) {
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		onDestroyImpl(isFinishing());
	}

	protected void onDestroyImpl(boolean force) {
	}
}
