package es.calrerio.customunityactivity;

public final class R {
	private R() {}
}
