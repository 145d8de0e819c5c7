/*
 * Starts background odometer lookups for a vehicle through the delegate activity, and keeps
 * odometer readings keyed by vehicle id in a cache that callers fill and read.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncVehicleOdometer;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.VehicleOdometerDelegate;

import java.util.Dictionary;
import java.util.Hashtable;

public class VehicleService {
   private Dictionary<Long, Double> odometerCache;
   private VehicleOdometerDelegate activity;

   public VehicleService(VehicleOdometerDelegate activity) {
      this.activity = activity;
      this.odometerCache = new Hashtable<>();
   }

   public void fetchVehicleOdometer (Long vehicleId) {
      new LoadAsyncVehicleOdometer(activity).execute(vehicleId);
   }

   public void cacheOdometer (Long vehicleId, Double odometerValue) {
      // Hashtable rejects null keys and values, so a null id or reading throws
      // NullPointerException.
      this.odometerCache.put(vehicleId, odometerValue);
   }

   public Double getOdometerFromCache (Long vehicleId) {
      // Returns null for any vehicle id not yet cached.
      return this.odometerCache.get(vehicleId);
   }
}
