/* Stand-in for Valkyrien Skies 2's ShipTransform: maps between the ship's shipyard space and the world. */
package org.valkyrienskies.core.api.ships;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public class ShipTransform {

    private final Quaterniond shipToWorldRotation;
    private final Matrix4d worldToShip;

    /**
     * Unlike Valkyrien Skies' transform, no scaling is taken, so ships stay unit scale.
     */
    public ShipTransform(Vector3dc positionInWorld, Vector3dc positionInShip, Quaterniondc shipToWorldRotation) {
        this.shipToWorldRotation = new Quaterniond(shipToWorldRotation);
        this.worldToShip = new Matrix4d().translation(positionInWorld).rotate(shipToWorldRotation)
            .translate(-positionInShip.x(), -positionInShip.y(), -positionInShip.z()).invert();
    }

    public Quaterniondc getShipToWorldRotation() {
        return shipToWorldRotation;
    }

    public Matrix4dc getWorldToShip() {
        return worldToShip;
    }
}
