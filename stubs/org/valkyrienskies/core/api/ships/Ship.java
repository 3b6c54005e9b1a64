/* Stand-in for a Valkyrien Skies 2 ship: the chunks it claims and where it is drawn. */
package org.valkyrienskies.core.api.ships;

public class Ship {

    private final ShipActiveChunksSet activeChunksSet = new ShipActiveChunksSet();
    private final ShipTransform renderTransform;

    public Ship(ShipTransform renderTransform) {
        this.renderTransform = renderTransform;
    }

    public ShipActiveChunksSet getActiveChunksSet() {
        return activeChunksSet;
    }

    public ShipTransform getRenderTransform() {
        return renderTransform;
    }
}
