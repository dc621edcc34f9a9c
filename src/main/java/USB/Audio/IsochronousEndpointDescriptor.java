/*
 * Pairs a feedback endpoint with an isochronous audio data endpoint; both fields start null.
 */
package USB.Audio;

public class IsochronousEndpointDescriptor {
    public FeedbackEndpoint FeedbackEndpoint;
    public IsochronousAudioDataEndpointDescriptor IsochronousAudioDataEndpointDescriptor;
}
