package com.garmenex.bc.aggregate;

import com.hazelcast.function.BiConsumerEx;
import com.hazelcast.function.ConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.function.ToDoubleFunctionEx;
import com.hazelcast.function.ToLongFunctionEx;
import com.hazelcast.jet.aggregate.AggregateOperation;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.hazelcast.jet.impl.util.Util;
import com.garmenex.bc.accumulator.FilterAccumulator;
import com.garmenex.bc.accumulator.MSEAccumulator;
import com.garmenex.bc.accumulator.MutableMinMaxAccumulator;
import com.garmenex.bc.accumulator.SlopeAccumulator;
import com.garmenex.bc.mse.MSEAggreatePayload;
import com.garmenex.bc.operator.Payload;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Factories for Jet aggregate operations. Each one hands state, merging and export to its
 * accumulator class.
 */
public class AggregateOperationsBC {

	/**
	 * Computes the slope of the regression line for the input data.
	 *
	 * @param getXFn function that returns the X value (as {@code long})
	 * @param getYFn function that returns the Y value (as {@code double})
	 * @param <T>    type of the input item
	 * 
	 */
	@Nonnull
	public static <T> AggregateOperation1<T, SlopeAccumulator, Double> slope(@Nonnull ToLongFunctionEx<T> getXFn,
			@Nonnull ToDoubleFunctionEx<T> getYFn) {
		// Rejects a non-serializable function when the operation is built, because the lambdas
		// below capture it and are shipped with the job to cluster members.
		Util.checkSerializable(getXFn, "getXFn");
		Util.checkSerializable(getYFn, "getYFn");

		// Supplying a deduct lets a sliding window remove an expired frame instead of
		// re-aggregating it, so SlopeAccumulator.deduct must undo exactly what combine added.
		return AggregateOperation.<SlopeAccumulator>withCreate(SlopeAccumulator::new)
				.<T>andAccumulate((acc, item) -> acc.accumulate(getXFn.applyAsLong(item), getYFn.applyAsDouble(item)))
				.andCombine(SlopeAccumulator::combine).andDeduct(SlopeAccumulator::deduct)
				.andExportFinish(SlopeAccumulator::export);
	}

	/**
	 * Returns an aggregate operation that collects the input payloads into a
	 * {@link FilterAccumulator} and exports the resulting payload.
	 *
	 * 
	 */

	@Nonnull
	public static <T> AggregateOperation1<Payload, FilterAccumulator, Payload> filterDataPayload(
			@Nonnull ConsumerEx<Payload> getXFun) {
		Util.checkSerializable(getXFun, "getXFun");

		// Each payload is handed to the accumulator whole, and the exported result is again a
		// Payload rather than a number.
		return AggregateOperation.<FilterAccumulator>withCreate(FilterAccumulator::new)
				.<Payload>andAccumulate((acc, item) -> acc.accumulate(item)).andCombine(FilterAccumulator::combine)
				.andDeduct(FilterAccumulator::deduct).andExportFinish(FilterAccumulator::export);
	}

	/**
	 * Computes the Mean Square Error (MSE) for input data.
	 * 
	 * 
	 */

	@Nonnull
	public static <T> AggregateOperation1<MSEAggreatePayload, MSEAccumulator, MSEAggreatePayload> mse(
			@Nonnull ConsumerEx<MSEAggreatePayload> getXFun) {
		Util.checkSerializable(getXFun, "getXFun");

		return AggregateOperation.<MSEAccumulator>withCreate(MSEAccumulator::new)
				.<MSEAggreatePayload>andAccumulate((acc, item) -> acc.accumulate(item))
				.andCombine(MSEAccumulator::combine).andDeduct(MSEAccumulator::deduct)
				.andExportFinish(MSEAccumulator::export);
	}

	/**
	 * Computes the MIN and MAX for the input data. Values are returned within a
	 * double array.
	 *
	 * @param getXFn    function that returns the label
	 * @param getLongFn function that returns the timestamp (as {@code long})
	 * @param getYFn    function that returns the value (as {@code double})
	 * @param <T>       type of the input item
	 *
	 */

	@Nonnull
	public static <T> AggregateOperation1<T, MutableMinMaxAccumulator, Double[]> minMaxValue(
			@Nonnull FunctionEx<T, String> getXFn, @Nonnull ToLongFunctionEx<T> getLongFn,
			@Nonnull ToDoubleFunctionEx<T> getYFn) {
		Util.checkSerializable(getXFn, "getXFn");
		Util.checkSerializable(getLongFn, "getLongFn");
		Util.checkSerializable(getYFn, "getYFn");

		// All three extracted values go to the accumulator for every item, and the export is a
		// boxed Double array.
		return AggregateOperation.<MutableMinMaxAccumulator>withCreate(MutableMinMaxAccumulator::new)
				.<T>andAccumulate((acc, item) -> acc.accumulate(getXFn.apply(item), getLongFn.applyAsLong(item),
						getYFn.applyAsDouble(item)))
				.andCombine(MutableMinMaxAccumulator::combine).andDeduct(MutableMinMaxAccumulator::deduct)
				.andExportFinish(MutableMinMaxAccumulator::export);
	}

}
