package com.aldadex.kardvask.scheduleView;

import com.aldadex.kardvask.TableView.TableView;

public class ScheduleListView extends TableView {
	public static final String FIRST_SCHEDULE_FAVORITE = "first_schedule_favorite";
	public static final String FIRST_START = "first_start";
}
