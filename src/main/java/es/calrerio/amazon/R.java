package es.calrerio.amazon;

public final class R {
	private R() {}
}
