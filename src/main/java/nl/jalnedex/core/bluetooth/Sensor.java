/*
 * Sensor readings are built in two stages. A SensorData.Builder collects a value and a state, and
 * a SensorDataSet.Builder collects a creation time plus optional heart rate and cadence builders.
 * The set's constructor builds each nested builder it was given, and a reading that was never set
 * stays null. For example, PolarSensorManager builds a set from the current time and a heart rate
 * in state SENDING.
 */
package nl.jalnedex.core.bluetooth;

/**
 * Immutable sensor readings with builders: one value per sensor, grouped in a data set stamped
 * with its creation time.
 */
public final class Sensor {

    public enum SensorState { NONE, CONNECTING, CONNECTED, DISCONNECTED, SENDING }

    public static final class SensorData {
        private final int value;
        private final SensorState state;

        private SensorData(Builder builder) {
            value = builder.value;
            state = builder.state;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getValue() {
            return value;
        }

        public static final class Builder {
            /**
             * value stays 0 when setValue is not called, so the value alone cannot tell a reading
             * of 0 from an unset one.
             */
            private int value;
            /**
             * NONE is the state a SensorData gets when setState is not called.
             */
            private SensorState state = SensorState.NONE;

            public Builder setValue(int value) {
                this.value = value;
                return this;
            }

            public Builder setState(SensorState state) {
                this.state = state;
                return this;
            }

            public SensorData build() {
                return new SensorData(this);
            }
        }
    }

    public static final class SensorDataSet {
        /**
         * The Long is boxed so that null can mark a set whose creation time was never given.
         */
        private final Long creationTime;
        private final SensorData heartRate;
        private final SensorData cadence;

        private SensorDataSet(Builder builder) {
            creationTime = builder.creationTime;
            // The nested builder is built at this point, so later changes to that builder do not
            // reach this set.
            heartRate = builder.heartRate == null ? null : builder.heartRate.build();
            cadence = builder.cadence == null ? null : builder.cadence.build();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * The creation time is the one required field.
         */
        public boolean isInitialized() {
            return creationTime != null;
        }

        public boolean hasHeartRate() {
            return heartRate != null;
        }

        public SensorData getHeartRate() {
            return heartRate;
        }

        public static final class Builder {
            private Long creationTime;
            private SensorData.Builder heartRate;
            private SensorData.Builder cadence;

            public Builder setCreationTime(long creationTime) {
                this.creationTime = creationTime;
                return this;
            }

            /**
             * This stores the builder itself, not a built value, so the last setHeartRate before
             * build() wins, and edits made to that builder before build() are included.
             */
            public Builder setHeartRate(SensorData.Builder heartRate) {
                this.heartRate = heartRate;
                return this;
            }

            public Builder setCadence(SensorData.Builder cadence) {
                this.cadence = cadence;
                return this;
            }

            /**
             * build() does not demand a creation time: a set built without one still comes out and
             * reports isInitialized false.
             */
            public SensorDataSet build() {
                return new SensorDataSet(this);
            }
        }
    }
}
