package io.github.gartetec.supernaturalcore.race.impl;

import io.github.gartetec.supernaturalcore.race.api.Races;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRaceInstance;

import net.minecraft.world.entity.LivingEntity;

/**
 * Tracks the held race ability. It counts the ticks the race key has been held and passes that
 * count to the race's held and release callbacks.
 */
public class TickingRaceAbility {

    private final SupernaturalRaceInstance raceInstance;
    private int duration = 0;

    public TickingRaceAbility(SupernaturalRaceInstance raceInstance) {
        this.raceInstance = raceInstance;
    }

    /**
     * @return {@code true} if the ability should go on being held, {@code false} to interrupt it
     */
    public boolean tick(Races races, LivingEntity entity) {
        // The count goes up before onHeld, so the first call sees a duration of 1, not 0.
        this.duration++;
        boolean goOn = this.raceInstance.getRace().onHeld(this.raceInstance, entity, this.duration);
        races.checkAndMarkDirty(this.raceInstance);
        return goOn;
    }

    public int getDuration() {
        return this.duration;
    }

    public SupernaturalRaceInstance getRaceInstance() {
        return this.raceInstance;
    }
}
