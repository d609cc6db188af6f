package unnamed;

/**
 * Frame data of an animation: parts[0] short[] delays in ms, parts[1] int[] frame layers,
 * parts[2] SpriteImage[] images.
 */
public class AnimationData {
    public Object[] parts;
}
