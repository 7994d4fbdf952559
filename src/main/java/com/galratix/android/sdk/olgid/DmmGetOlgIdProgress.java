package com.galratix.android.sdk.olgid;

/**
 * The step of getOlgId: the user check (profile registered), then the OLG ID validity check
 * through the game's callback.
 */
public enum DmmGetOlgIdProgress {
    CheckingProfileRegistered,
    CheckingValidity
}
