package es.calrerio.unityactivity;

public final class R {
    private R() {}
}
