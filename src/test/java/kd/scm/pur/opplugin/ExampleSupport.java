/*
 * Loads example input files and runs them through PlatformExample.run, so tests see the same JSON
 * output that the example's main prints. The mapper has the same settings as PlatformExample's, so
 * decimals such as 100.00 keep their scale on both sides.
 */
package kd.scm.pur.opplugin;

import java.io.File;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.scm.pur.example.PlatformExample;

/**
 * 读取 example/ 的输入文件，经示例宿主运行插件
 */
public abstract class ExampleSupport {

    protected static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));

    protected static ObjectNode input(String name) throws Exception {
        // The path is relative to the working directory, for example input("PurCheckSubmitOp")
        // reads example/PurCheckSubmitOp.json. The cast needs the file's top level to be a JSON
        // object.
        return (ObjectNode) MAPPER.readTree(new File("example/" + name + ".json"));
    }

    protected static JsonNode run(JsonNode in) throws Exception {
        // The result is written to text and read back, so tests read records, BigDecimals and
        // plain maps as one uniform JsonNode tree.
        return MAPPER.readTree(MAPPER.writeValueAsString(PlatformExample.run(in)));
    }
}
