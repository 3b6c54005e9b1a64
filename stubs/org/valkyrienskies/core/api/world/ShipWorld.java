/* Stand-in for Valkyrien Skies 2's ship world of a level: the ships loaded in it. */
package org.valkyrienskies.core.api.world;

import java.util.ArrayList;
import java.util.List;

import org.valkyrienskies.core.api.ships.Ship;

public class ShipWorld {

    private final List<Ship> loadedShips = new ArrayList<>();

    public List<Ship> getLoadedShips() {
        return loadedShips;
    }
}
