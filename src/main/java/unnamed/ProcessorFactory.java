/*
 * Static entry points that build a processor implementation from sources and a logger, or a
 * default handler.
 */
package unnamed;

public class ProcessorFactory {

	public static Processor create(ProcessorSource[] source, ProcessorLogger log)
			throws ProcessorException {
		return new ProcessorImpl(source, log);
	}

	public static ProcessorHandler createHandler() {
		return new DefaultProcessorHandler();
	}

}
