package ch.obrovia.fbcoach.training.exercises;

/**
 * An exercise of a content package. It can be opened only while enabled, that is while its package
 * is bought or a subscription is active.
 */
public class ExerciseDataModelPacket extends ExerciseDataModel {

    private static final long serialVersionUID = 1L;

    private int packetId;
    private boolean enabled;

    public int getPacketId() {
        return packetId;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
