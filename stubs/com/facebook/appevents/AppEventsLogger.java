// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents). Each logged event is
// kept in loggedEvents and written to the log instead of being sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	public static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

	public static final class LoggedEvent {
		public final String name;
		/** Null when the event carries no value. */
		public final Double valueToSum;
		public final Bundle parameters;

		LoggedEvent(String name, Double valueToSum, Bundle parameters) {
			this.name = name;
			this.valueToSum = valueToSum;
			this.parameters = parameters == null ? null : new Bundle(parameters);
		}

		@Override
		public String toString() {
			return name + " valueToSum=" + valueToSum + " " + parameters;
		}
	}

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		log(new LoggedEvent(eventName, null, null));
	}

	public void logEvent(String eventName, Bundle parameters) {
		log(new LoggedEvent(eventName, null, parameters));
	}

	public void logEvent(String eventName, double valueToSum) {
		log(new LoggedEvent(eventName, valueToSum, null));
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		log(new LoggedEvent(eventName, valueToSum, parameters));
	}

	/** Logged as the standard purchase event, with the currency code as a parameter. */
	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", currency.getCurrencyCode());
		log(new LoggedEvent("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters));
	}

	private static void log(LoggedEvent event) {
		loggedEvents.add(event);
		Log.i("AppEventsLogger", event.toString());
	}
}
