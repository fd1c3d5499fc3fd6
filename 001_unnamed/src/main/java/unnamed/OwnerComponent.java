package unnamed;

/** Component that owns the no-op property listeners. */
class OwnerComponent {
}
