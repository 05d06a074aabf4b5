package app.settings;

/**
 * Defines a function interface that takes an input and returns an output
 *
 * @param <Input>  input type
 * @param <Result> result type
 */
public interface Converter2<Input, Result>
{

	/**
	 * Converts one input to a result; callers here pass null for Void inputs.
	 */
	Result func(Input inputs);
}
