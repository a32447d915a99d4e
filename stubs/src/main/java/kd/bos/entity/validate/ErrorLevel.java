// Stand-in of the host platform's message level: an Error stops the bill, a Warning lets it pass.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error
}
