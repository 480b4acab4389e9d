package MelriRo;

/**
 * A listener of the translation engine's events, handed on by RemotingEventForwarder.
 */
public interface TranslationListener extends TranslationEventSink {
}
