/*
 * Wraps every public method of RmiFacade in around advice that logs the full stack trace of any
 * throwable at warn level and then rethrows it. Callers still receive the original exception
 * unchanged.
 */
package ru.garmebex.client.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class ExceptionConverterAspect {
    private final Logger logger;

    public ExceptionConverterAspect() {
        this.logger = LoggerFactory.getLogger(getClass());
    }

    @Pointcut("execution(public * ru.garmebex.remote.api.facade.RmiFacade.*(..))")
    public void publicServiceMethod() {
    }

    @Around("publicServiceMethod()")
    public Object hideNonBusinessExceptions(ProceedingJoinPoint jp) throws Throwable {
        try {
            return jp.proceed();
        } catch (Throwable e) {
            // The trace is rendered into a string so that it goes out as a single log message.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            logger.warn(sw.toString());
            throw e;
        }
    }
}
