package com.jalrevex.statics.msgproc;

import com.jalrevex.statics.data.LogBackConfigLoader;
import com.jalrevex.statics.logic.MessageManager;

public class Main {
	public static void main(String[] args) throws Exception {
		//日志
		LogBackConfigLoader.load();
		// Redis, the daily timer, the managers loaded from the database and the worker threads all
		// start from this call.
		MessageManager.getInstance().init("127.0.0.1", 6379);
	}

}
