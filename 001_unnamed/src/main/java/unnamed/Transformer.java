package unnamed;

public interface Transformer {
    Layer3 transform(Layer3 source,
            EventBus bus,
            ViewMode2 view);
}
