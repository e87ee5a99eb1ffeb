/*
 * Service type handed to the builder as serviceClass; it keeps YYService's onCreate unchanged.
 */
package com.belvodor.app.edu;

import com.app.service.YYService;

public class EduService extends YYService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
