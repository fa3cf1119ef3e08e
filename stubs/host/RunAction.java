/*
 * Plays the automation platform's part, which is not rebuilt here: it creates an action, fills
 * its inputs, runs it and shows its result and outputs.
 * Start: host.RunAction <action class> ["<parameter name>=<value>" ...]
 */
package host;

import com.nolio.platform.shared.api.ActionResult;
import com.nolio.platform.shared.api.ParameterDescriptor;
import com.nolio.platform.shared.api.Password;
import com.nolio.platform.shared.datamodel.Action;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RunAction {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void main(final String[] args) throws Exception {
		Action action = (Action) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Map<String, String> given = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			given.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		Field[] fields = action.getClass().getDeclaredFields();
		for (Field field : fields) {
			ParameterDescriptor parameter = field.getAnnotation(ParameterDescriptor.class);
			if (parameter != null && parameter.in() && given.containsKey(parameter.name())) {
				String value = given.get(parameter.name());
				Class<?> type = field.getType();
				field.setAccessible(true);
				field.set(action, type == Password.class ? new Password(value)
						: type.isEnum() ? Enum.valueOf((Class<Enum>) type, value) : value);
			}
		}
		ActionResult result = action.execute();
		System.out.println((result.isSucceeded() ? "Succeeded: " : "Failed: ") + result.getDescription());
		for (Field field : fields) {
			ParameterDescriptor parameter = field.getAnnotation(ParameterDescriptor.class);
			if (parameter != null && parameter.out()) {
				field.setAccessible(true);
				Object value = field.get(action);
				System.out.println(parameter.name() + ": " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
			}
		}
		System.exit(result.isSucceeded() ? 0 : 1);
	}
}
