/*
 * Pairs a task id with a keyed argument map. The map is kept as given and not copied, so later
 * changes to it show through.
 */
package com.landario.nextbus.service;

import java.util.Map;

/**
 * A job for MainService: its task id and the arguments it reads by key.
 */
public class Task {
	private int taskId;
	private Map<String, Object> params;

	public Task(int taskId, Map<String, Object> params) {
		this.taskId = taskId;
		this.params = params;
	}

	public int getTaskId() {
		return taskId;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
