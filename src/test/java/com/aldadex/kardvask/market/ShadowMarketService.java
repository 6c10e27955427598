package com.aldadex.kardvask.market;

import com.androidquery.service.MarketService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the app store's version check in tests: there is no store here, so it finds no
 * newer version and asks nothing of any server.
 */
@Implements(MarketService.class)
public class ShadowMarketService {
	@Implementation
	public void checkVersion() {
	}
}
